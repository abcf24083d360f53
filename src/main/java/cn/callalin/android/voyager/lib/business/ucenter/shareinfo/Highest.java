/*
 * A serializable pair of an altitude float and a nullable address string, held by ShareInfoModel
 * in its highest field.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class Highest implements Serializable {
    /**
     * Reads 0.0f until set, the same as a real zero.
     */
    private float alt;
    @Nullable
    private String address;

    public final float getAlt() {
        return this.alt;
    }

    public final void setAlt(float alt) {
        this.alt = alt;
    }

    @Nullable
    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(@Nullable String address) {
        this.address = address;
    }
}
