/*
 * Event pairing a nullable VygPoint with an int index, both fixed at construction. getPoint
 * returns the point, and a reader must be ready for it to be null.
 */
package cn.callalin.android.voyager.lib.framework.event;

import cn.callalin.android.voyager.lib.framework.model.VygPoint;

import org.jetbrains.annotations.Nullable;

/** 地图文字选中通知 */
public final class PointIndexEvent {

    public PointIndexEvent(@Nullable VygPoint point, int index) {
        this.point = point;
        this.index = index;
    }

    @Nullable
    public final VygPoint getPoint() {
        return this.point;
    }

    @Nullable private final VygPoint point;
    private final int index;
}
