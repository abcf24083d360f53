/*
 * A serializable bean pairing a distance float with nullable start and end city names, held by
 * ShareInfoModel in its longestTrip field.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class LongestTrip implements Serializable {
    /**
     * No unit is fixed here; the value is stored as given and stays 0.0f until setDistance runs.
     */
    private float distance;
    @Nullable
    private String startCity;
    @Nullable
    private String endCity;

    public final float getDistance() {
        return this.distance;
    }

    public final void setDistance(float distance) {
        this.distance = distance;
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
