/*
 * A serializable bean of three nullable strings, a date and a start and end city, held by
 * ShareInfoModel in its firstTrip field.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class FirstTrip implements Serializable {
    /**
     * The date is kept as an unparsed string; nothing here checks its format, and every field is
     * null until set.
     */
    @Nullable
    private String date;
    @Nullable
    private String startCity;
    @Nullable
    private String endCity;

    @Nullable
    public final String getDate() {
        return this.date;
    }

    public final void setDate(@Nullable String date) {
        this.date = date;
    }

    @Nullable
    public final String getStartCity() {
        return this.startCity;
    }

    public final void setStartCity(@Nullable String startCity) {
        this.startCity = startCity;
    }

    @Nullable
    public final String getEndCity() {
        return this.endCity;
    }

    public final void setEndCity(@Nullable String endCity) {
        this.endCity = endCity;
    }
}
