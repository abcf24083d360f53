/*
 * Stand-in for the Meishe video SDK (com.meicam.sdk), which is not served: a rendering engine, kept
 * as a plain stand-in that lets the app run. Timelines, tracks and clips hold what the app puts in;
 * nothing is decoded, rendered or encoded.
 */
package com.meicam.sdk;

import android.graphics.PointF;
import android.graphics.RectF;

public class NvsTimelineAnimatedSticker {
    /** Without the package's art, a sticker is taken to be 100 units square. */
    private final RectF originalBoundingRect = new RectF(-50, -50, 50, 50);
    private final long inPoint;
    private final long duration;
    private final String packageId;
    private PointF translation = new PointF();
    private float scale = 1;
    private float rotationZ;

    NvsTimelineAnimatedSticker(long inPoint, long duration, String packageId) {
        this.inPoint = inPoint;
        this.duration = duration;
        this.packageId = packageId;
    }

    public RectF getOriginalBoundingRect() {
        return new RectF(originalBoundingRect);
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return inPoint + duration;
    }

    public String getAnimatedStickerPackageId() {
        return packageId;
    }

    public void setTranslation(PointF translation) {
        this.translation = translation;
    }

    public PointF getTranslation() {
        return translation;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setRotationZ(float rotationZ) {
        this.rotationZ = rotationZ;
    }

    public float getRotationZ() {
        return rotationZ;
    }
}
