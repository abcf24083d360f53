/*
 * Per-point animation state for a route share video. A caller sets the point, pixel position,
 * label and startTime, then polls updateBounce each frame: over 320 ms the dot radius and lift
 * follow a BounceInterpolator curve while the label is revealed character by character. Once the
 * bounce has finished, updateFade lowers alpha after a delay. Both methods measure time with
 * SystemClock.uptimeMillis, so startTime must come from the same clock.
 */
package cn.callalin.android.voyager.lib.business.route.share.video;

import android.os.SystemClock;
import android.view.animation.BounceInterpolator;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@kotlin.Metadata
public final class PointBounceAnimator {
    private int alpha = 255;
    /**
     * Five dp in pixels, only exposed through getBaseOffset.
     */
    private int baseOffset = DisplayUtils.dpToPx(5.0f);
    private final long bounceDuration = 320;
    private float radius;
    /**
     * Holds 1/320 per millisecond so elapsed time is turned into progress by multiplying; 160 ms
     * gives 0.5.
     */
    private final float inverseBounceDuration = (1.0f / ((float) this.bounceDuration));
    @NotNull
    private final BounceInterpolator interpolator = new BounceInterpolator();
    private int pixelY;
    private int pixelX;
    @Nullable
    private VygPoint point;
    private int labelOffset;
    @Nullable
    private String label;
    /**
     * With fadeDelay, the fade runs from 640 ms to 960 ms after startTime.
     */
    private long fadeDuration = 320;
    private long fadeDelay = 320;
    private final float maxLift = ((float) DisplayUtils.dpToPx(5.0f));
    private int index;
    private long startTime;
    private int textLength;
    private final float maxRadius = ((float) DisplayUtils.dpToPx(2.0f));
    private float lift;
    private boolean visible = true;
    /**
     * Set true once the bounce ends; it stops further bounce updates and is required before
     * updateFade does anything, and setFinished lets a caller skip straight to the final values.
     */
    private boolean finished;

    @Nullable
    public final VygPoint getPoint() {
        return this.point;
    }

    public final void setPoint(@Nullable VygPoint point) {
        this.point = point;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setPixelX(int pixelX) {
        this.pixelX = pixelX;
    }

    public final int getPixelX() {
        return this.pixelX;
    }

    public final void setPixelY(int pixelY) {
        this.pixelY = pixelY;
    }

    public final int getPixelY() {
        return this.pixelY;
    }

    public final void setLabel(@Nullable String label) {
        this.label = label;
    }

    @Nullable
    public final String getLabel() {
        return this.label;
    }

    public final void setLabelOffset(int labelOffset) {
        this.labelOffset = labelOffset;
    }

    public final int getLabelOffset() {
        return this.labelOffset;
    }

    public final int getBaseOffset() {
        return this.baseOffset;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final float getRadius() {
        return this.radius;
    }

    public final float getLift() {
        return this.lift;
    }

    public final int getTextLength() {
        return this.textLength;
    }

    public final void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public final int getAlpha() {
        return this.alpha;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final void updateBounce() {
        if (!this.finished) {
            long uptimeMillis = SystemClock.uptimeMillis();
            // Past 320 ms the values snap to their maximums, so the resting state is exact however
            // late the last frame arrives.
            if (uptimeMillis - this.startTime >= this.bounceDuration) {
                this.finished = true;
                this.radius = this.maxRadius;
                this.lift = this.maxLift;
                String text = this.label;
                // A null label leaves textLength at its previous value.
                if (text != null) {
                    this.textLength = text.length();
                }
            } else {
                // Progress runs from 0 up to just under 1 inside this branch.
                float progress = ((float) (uptimeMillis - this.startTime)) * this.inverseBounceDuration;
                float interpolation = this.interpolator.getInterpolation(progress);
                this.radius = this.maxRadius * interpolation;
                this.lift = this.maxLift * interpolation;
                String text = this.label;
                if (text != null) {
                    // text length grows linearly with the elapsed bounce time
                    long length = text.length();
                    // For an 8-character label at 160 ms: round(160 * 8 / 320) = 4 characters
                    // shown.
                    this.textLength = kotlin.math.MathKt.roundToInt((uptimeMillis - this.startTime) * length * this.inverseBounceDuration);
                }
                this.finished = false;
                LogUtils.error("mh", interpolation + ",  " + this.radius + ",  " + progress);
            }
        }
    }

    /**
     * Only acts after the bounce has finished and when the label is non-empty; before the fade
     * window alpha keeps its current value, 255 by default.
     */
    public final void updateFade() {
        if (this.finished && !StringUtils.isEmpty(this.label)) {
            long uptimeMillis = SystemClock.uptimeMillis();
            if (uptimeMillis - this.startTime >= this.bounceDuration + this.fadeDelay && uptimeMillis - this.startTime <= (this.bounceDuration + this.fadeDuration) + this.fadeDelay) {
                // Alpha falls linearly from 255 to 0 across the window; at 800 ms it is (1 -
                // 160/320) * 255 = 127.5, truncated to 127.
                this.alpha = (int) ((1 - (((float) (((uptimeMillis - this.startTime) - this.bounceDuration) - this.fadeDelay)) / ((float) this.fadeDuration))) * 255);
            }
            if (this.alpha > 255) {
                this.alpha = 255;
            }
            // Values under 20 drop to 0 so faint text vanishes; at 940 ms alpha is (1 - 300/320) *
            // 255 = 15.9, truncated to 15, then set to 0.
            if (this.alpha < 20) {
                this.alpha = 0;
            }
        }
    }
}
