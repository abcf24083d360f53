/*
 * A serializable holder for four nullable VygLocation values, one per compass side, each with a
 * plain getter and setter; ShareInfoModel keeps one in its ewsn field.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo;

import cn.callalin.android.voyager.lib.framework.model.VygLocation;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class Boundary implements Serializable {
    /**
     * All four fields start null and stay null until their setter runs, and getters return the
     * stored reference as is, so callers must null-check each side on its own.
     */
    @Nullable
    private VygLocation east;
    @Nullable
    private VygLocation south;
    @Nullable
    private VygLocation west;
    @Nullable
    private VygLocation north;

    @Nullable
    public final VygLocation getEast() {
        return this.east;
    }

    public final void setEast(@Nullable VygLocation east) {
        this.east = east;
    }

    @Nullable
    public final VygLocation getWest() {
        return this.west;
    }

    public final void setWest(@Nullable VygLocation west) {
        this.west = west;
    }

    @Nullable
    public final VygLocation getSouth() {
        return this.south;
    }

    public final void setSouth(@Nullable VygLocation south) {
        this.south = south;
    }

    @Nullable
    public final VygLocation getNorth() {
        return this.north;
    }

    public final void setNorth(@Nullable VygLocation north) {
        this.north = north;
    }
}
