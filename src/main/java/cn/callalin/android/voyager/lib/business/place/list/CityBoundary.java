/*
 * Serializable holder for two nullable VygLatLng corners, topLeft and bottomRight, with plain
 * getters and setters; nothing checks that both corners are set or how they relate to each other.
 */
package cn.callalin.android.voyager.lib.business.place.list;

import cn.callalin.android.voyager.lib.framework.model.VygLatLng;

import java.io.Serializable;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class CityBoundary implements Serializable {

    @Nullable
    private VygLatLng topLeft;

    @Nullable
    private VygLatLng bottomRight;

    @Nullable
    public final VygLatLng getTopLeft() {
        return this.topLeft;
    }

    public final void setTopLeft(@Nullable VygLatLng vygLatLng) {
        this.topLeft = vygLatLng;
    }

    @Nullable
    public final VygLatLng getBottomRight() {
        return this.bottomRight;
    }

    public final void setBottomRight(@Nullable VygLatLng vygLatLng) {
        this.bottomRight = vygLatLng;
    }
}
