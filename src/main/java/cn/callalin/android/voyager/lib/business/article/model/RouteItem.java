/*
 * Serializable pair of a route id and a nullable title, with plain getters and setters; routeId
 * reads 0 until set.
 */
package cn.callalin.android.voyager.lib.business.article.model;

import java.io.Serializable;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class RouteItem implements Serializable {

    private long routeId;
    @Nullable
    private String title;

    public final long getRouteId() {
        return routeId;
    }

    public final void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    @Nullable
    public final String getTitle() {
        return title;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }
}
