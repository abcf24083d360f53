/*
 * Callback pair for a route share video: onDataReady delivers the route, track, list items, pixel
 * points and optional bounce animators in one call; onReset carries no data.
 */
package cn.callalin.android.voyager.lib.business.route.share.video;

import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@kotlin.Metadata
public interface VideoShareCallback {
    void onDataReady(@Nullable VygRoute route, @Nullable TrackModel trackModel, @NotNull List<Object> items, @NotNull List<PixelPoint> pixelPoints, @Nullable List<PointBounceAnimator> animators);

    void onReset();
}
