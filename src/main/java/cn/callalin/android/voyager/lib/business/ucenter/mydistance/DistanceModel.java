/*
 * Serializable summary of a user's travel statistics: distance and altitude totals, counts, zones,
 * medals and rank info. The numeric fields are boxed so they can hold null, but the constructor
 * starts them at zero, so a new model reads 0 rather than null. The three nested objects start out
 * null and are set only through their setters.
 */
package cn.callalin.android.voyager.lib.business.ucenter.mydistance;

import java.io.Serializable;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class DistanceModel implements Serializable {
    @Nullable
    private Long totalDistance;
    @Nullable
    private Long maxAlt;
    @Nullable
    private Integer travelCount;
    @Nullable
    private Integer totalDays;
    @Nullable
    private Zone zones;
    @Nullable
    private Medal medals;
    @Nullable
    private RankInfo rankInfo;

    /**
     * These are starting values only. Every setter accepts null, so a caller that unboxes a getter
     * result should still check for null.
     */
    public DistanceModel() {
        this.totalDistance = 0L;
        this.maxAlt = 0L;
        this.travelCount = 0;
        this.totalDays = 0;
    }

    @Nullable
    public final Long getTotalDistance() {
        return this.totalDistance;
    }

    public final void setTotalDistance(@Nullable Long totalDistance) {
        this.totalDistance = totalDistance;
    }

    @Nullable
    public final Long getMaxAlt() {
        return this.maxAlt;
    }

    public final void setMaxAlt(@Nullable Long maxAlt) {
        this.maxAlt = maxAlt;
    }

    @Nullable
    public final Integer getTravelCount() {
        return this.travelCount;
    }

    public final void setTravelCount(@Nullable Integer travelCount) {
        this.travelCount = travelCount;
    }

    @Nullable
    public final Integer getTotalDays() {
        return this.totalDays;
    }

    public final void setTotalDays(@Nullable Integer totalDays) {
        this.totalDays = totalDays;
    }

    @Nullable
    public final Zone getZones() {
        return this.zones;
    }

    public final void setZones(@Nullable Zone zone) {
        this.zones = zone;
    }

    @Nullable
    public final Medal getMedals() {
        return this.medals;
    }

    public final void setMedals(@Nullable Medal medal) {
        this.medals = medal;
    }

    @Nullable
    public final RankInfo getRankInfo() {
        return this.rankInfo;
    }

    public final void setRankInfo(@Nullable RankInfo rankInfo) {
        this.rankInfo = rankInfo;
    }
}
