/*
 * Holds the mutable state of one recorded route: optional start and end points, the ordered track
 * points, voice points, and distance and duration totals.
 */
package cn.callalin.android.voyager.lib.business.home.controller;

import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygVoicePoint;

import java.util.ArrayList;
import java.util.List;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata
public final class RouteRecordState {
    @Nullable
    private VygLatLng start;
    @Nullable
    private VygLatLng end;

    /**
     * No setter exists for either point list, so neither is ever null; callers take the live list
     * from its getter and add to or clear it in place.
     */
    @NotNull
    private List<VygLatLng> points = new ArrayList<>();

    @NotNull
    private List<VygVoicePoint> voicePoints = new ArrayList<>();

    /**
     * Both totals start at zero and change only through their setters; nothing here derives them
     * from the point list.
     */
    private double distance;
    private long duration;

    @Nullable
    public final VygLatLng getStart() {
        return this.start;
    }

    public final void setStart(@Nullable VygLatLng start) {
        this.start = start;
    }

    @Nullable
    public final VygLatLng getEnd() {
        return this.end;
    }

    public final void setEnd(@Nullable VygLatLng end) {
        this.end = end;
    }

    @NotNull
    public final List<VygLatLng> getPoints() {
        return this.points;
    }

    @NotNull
    public final List<VygVoicePoint> getVoicePoints() {
        return this.voicePoints;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final double getDistance() {
        return this.distance;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final long getDuration() {
        return this.duration;
    }
}
