/*
 * Immutable event wrapping one VygRoute, set in the constructor and returned by getRoute. The
 * route may be null, so a reader has to check it.
 */
package cn.callalin.android.voyager.lib.framework.event;

import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import org.jetbrains.annotations.Nullable;

public final class RouteEvent2 {

    public RouteEvent2(@Nullable VygRoute route) {
        this.route = route;
    }

    @Nullable
    public final VygRoute getRoute() {
        return this.route;
    }

    @Nullable
    private final VygRoute route;

}
