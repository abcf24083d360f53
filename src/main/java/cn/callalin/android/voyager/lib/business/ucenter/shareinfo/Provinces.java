/*
 * A serializable record of a nullable code, an integer count and a nullable cityNames string;
 * Zones holds a list of these.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class Provinces implements Serializable {
    @Nullable
    private String code;
    private int count;
    /**
     * One string; this class neither splits it nor checks it against count.
     */
    @Nullable
    private String cityNames;

    @Nullable
    public final String getCode() {
        return this.code;
    }

    public final void setCode(@Nullable String code) {
        this.code = code;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    @Nullable
    public final String getCityNames() {
        return this.cityNames;
    }

    public final void setCityNames(@Nullable String cityNames) {
        this.cityNames = cityNames;
    }
}
