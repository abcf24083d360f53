/*
 * Stand-in for the Meishe video SDK (com.meicam.sdk), which is not served: a rendering engine, kept
 * as a plain stand-in that lets the app run. Timelines, tracks and clips hold what the app puts in;
 * nothing is decoded, rendered or encoded.
 */
package com.meicam.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/** The scrollable strip of a clip's frames: no frames are drawn; it scrolls over the length the
 * sequences and pixelPerMicrosecond give. */
public class NvsMultiThumbnailSequenceView extends HorizontalScrollView {

    public static class ThumbnailSequenceDesc {
        public String mediaFilePath;
        public long inPoint;
        public long outPoint;
        public long trimIn;
        public long trimOut;
        public boolean stillImageHint;
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(NvsMultiThumbnailSequenceView view, int x, int oldX);
    }

    private ArrayList<ThumbnailSequenceDesc> thumbnailSequenceDescArray;
    private int thumbnailImageFillMode;
    private double pixelPerMicrosecond = 1.0 / 10000;
    private float thumbnailAspectRatio = 9f / 16;
    private int startPadding;
    private int endPadding;
    private OnScrollChangeListener scrollChangeListener;

    public NvsMultiThumbnailSequenceView(Context context) {
        super(context);
    }

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrayList<ThumbnailSequenceDesc> getThumbnailSequenceDescArray() {
        return thumbnailSequenceDescArray;
    }

    public void setThumbnailSequenceDescArray(ArrayList<ThumbnailSequenceDesc> array) {
        thumbnailSequenceDescArray = array;
        requestLayout();
    }

    public int getThumbnailImageFillMode() {
        return thumbnailImageFillMode;
    }

    public void setThumbnailImageFillMode(int mode) {
        thumbnailImageFillMode = mode;
    }

    public double getPixelPerMicrosecond() {
        return pixelPerMicrosecond;
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
        requestLayout();
    }

    public float getThumbnailAspectRatio() {
        return thumbnailAspectRatio;
    }

    public void setThumbnailAspectRatio(float ratio) {
        thumbnailAspectRatio = ratio;
    }

    public int getStartPadding() {
        return startPadding;
    }

    public void setStartPadding(int padding) {
        startPadding = padding;
    }

    public int getEndPadding() {
        return endPadding;
    }

    public void setEndPadding(int padding) {
        endPadding = padding;
    }

    public void setOnScrollChangeListenser(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    public OnScrollChangeListener getOnScrollChangeListenser() {
        return scrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(this, l, oldl);
        }
    }
}
