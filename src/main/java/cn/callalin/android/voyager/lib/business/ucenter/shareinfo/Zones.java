/*
 * A serializable pair of an integer total and a nullable list of Provinces, held by ShareInfoModel
 * in its zones field.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class Zones implements Serializable {
    private int total;
    /**
     * The list reference is stored and returned as given; total is set separately, not derived
     * from the list's size.
     */
    @Nullable
    private List<Provinces> provinces;

    public final int getTotal() {
        return this.total;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    @Nullable
    public final List<Provinces> getProvinces() {
        return this.provinces;
    }

    public final void setProvinces(@Nullable List<Provinces> provinces) {
        this.provinces = provinces;
    }
}
