/*
 * An immutable, serializable value of a mode int and nullable id and name strings, all fixed once
 * by the constructor with no setters.
 */
package cn.callalin.android.voyager.lib.business.video.base.timeline;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class VideoTransitionInfo implements Serializable {
    @Nullable
    private final String trId;
    private final int trMode;
    @Nullable
    private final String trName;

    @Nullable
    public final String getTrId() {
        return this.trId;
    }

    public final int getTrMode() {
        return this.trMode;
    }

    @Nullable
    public final String getTrName() {
        return this.trName;
    }

    /**
     * Arguments run mode, id, name, not the field order, so swapping id and name compiles without
     * complaint.
     */
    public VideoTransitionInfo(int trMode, @Nullable String trId, @Nullable String trName) {
        super();
        this.trMode = trMode;
        this.trId = trId;
        this.trName = trName;
    }
}
