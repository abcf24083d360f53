/*
 * Serializable bean holding two separate lists of ViewPoint, one for point places and one for
 * route places. Either list may be null, and the getters hand back the stored references exactly
 * as set, with no copying or filtering.
 */
package cn.callalin.android.voyager.lib.business.route.share.image;

import java.io.Serializable;
import java.util.List;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class RouteViewPoints implements Serializable {
    @Nullable
    private List<ViewPoint> pointPlaces;
    @Nullable
    private List<ViewPoint> routePlaces;

    @Nullable
    public final List<ViewPoint> getPointPlaces() {
        return this.pointPlaces;
    }

    public final void setPointPlaces(@Nullable List<ViewPoint> pointPlaces) {
        this.pointPlaces = pointPlaces;
    }

    @Nullable
    public final List<ViewPoint> getRoutePlaces() {
        return this.routePlaces;
    }

    public final void setRoutePlaces(@Nullable List<ViewPoint> routePlaces) {
        this.routePlaces = routePlaces;
    }
}
