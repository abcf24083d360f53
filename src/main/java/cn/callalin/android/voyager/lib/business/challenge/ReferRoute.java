/*
 * Serializable pairing of two independent, nullable lists: ReferCoordinate points and VygRoute
 * entries. Setters keep the given list reference rather than a copy, so later changes made through
 * the caller's reference show up in what the getters return.
 */
package cn.callalin.android.voyager.lib.business.challenge;

import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import java.io.Serializable;
import java.util.List;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class ReferRoute implements Serializable {
    @Nullable
    private List<ReferCoordinate> gpsPoints;
    @Nullable
    private List<VygRoute> routeList;

    @Nullable
    public final List<ReferCoordinate> getGpsPoints() {
        return this.gpsPoints;
    }

    public final void setGpsPoints(@Nullable List<ReferCoordinate> list) {
        this.gpsPoints = list;
    }

    @Nullable
    public final List<VygRoute> getRouteList() {
        return this.routeList;
    }

    public final void setRouteList(@Nullable List<VygRoute> list) {
        this.routeList = list;
    }
}
