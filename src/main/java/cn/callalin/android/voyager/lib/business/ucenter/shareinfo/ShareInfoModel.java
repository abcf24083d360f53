/*
 * A serializable aggregate of one user's sharing statistics: plain number fields plus nullable
 * references to a VygUserInfo and to the Zones, MyRank, Highest, FirstTrip, LongestTrip and
 * Boundary beans. Every member is a plain getter or setter, so the object carries whatever a
 * caller puts in and computes nothing. The nested beans from this package all implement
 * Serializable as well.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo;

import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class ShareInfoModel implements Serializable {
    /**
     * Number fields default to zero, so an unset value cannot be told apart from a real zero.
     */
    private float totalDistance;
    /**
     * Stored apart from Highest.alt; nothing here keeps the two equal.
     */
    private float maxAlt;
    @Nullable
    private VygUserInfo user;
    /**
     * travelCount and totalDays are independent counts; neither is derived from firstTrip,
     * longestTrip or zones.
     */
    private int travelCount;
    private int totalDays;
    @Nullable
    private Zones zones;
    @Nullable
    private MyRank myRank;
    @Nullable
    private Highest highest;
    @Nullable
    private FirstTrip firstTrip;
    @Nullable
    private LongestTrip longestTrip;
    @Nullable
    private Boundary ewsn;

    public final float getTotalDistance() {
        return this.totalDistance;
    }

    public final void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public final float getMaxAlt() {
        return this.maxAlt;
    }

    public final void setMaxAlt(float maxAlt) {
        this.maxAlt = maxAlt;
    }

    @Nullable
    public final VygUserInfo getUser() {
        return this.user;
    }

    public final void setUser(@Nullable VygUserInfo user) {
        this.user = user;
    }

    public final int getTravelCount() {
        return this.travelCount;
    }

    public final void setTravelCount(int travelCount) {
        this.travelCount = travelCount;
    }

    public final int getTotalDays() {
        return this.totalDays;
    }

    public final void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    /**
     * Getters return the stored reference itself, so changes a caller makes to a returned Zones
     * show up in this model.
     */
    @Nullable
    public final Zones getZones() {
        return this.zones;
    }

    public final void setZones(@Nullable Zones zones) {
        this.zones = zones;
    }

    @Nullable
    public final MyRank getMyRank() {
        return this.myRank;
    }

    public final void setMyRank(@Nullable MyRank myRank) {
        this.myRank = myRank;
    }

    @Nullable
    public final Highest getHighest() {
        return this.highest;
    }

    public final void setHighest(@Nullable Highest highest) {
        this.highest = highest;
    }

    @Nullable
    public final FirstTrip getFirstTrip() {
        return this.firstTrip;
    }

    public final void setFirstTrip(@Nullable FirstTrip firstTrip) {
        this.firstTrip = firstTrip;
    }

    @Nullable
    public final LongestTrip getLongestTrip() {
        return this.longestTrip;
    }

    public final void setLongestTrip(@Nullable LongestTrip longestTrip) {
        this.longestTrip = longestTrip;
    }

    @Nullable
    public final Boundary getEwsn() {
        return this.ewsn;
    }

    public final void setEwsn(@Nullable Boundary ewsn) {
        this.ewsn = ewsn;
    }
}
