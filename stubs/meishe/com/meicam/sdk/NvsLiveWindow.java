/*
 * Stand-in for the Meishe video SDK (com.meicam.sdk), which is not served: a rendering engine, kept
 * as a plain stand-in that lets the app run. Timelines, tracks and clips hold what the app puts in;
 * nothing is decoded, rendered or encoded.
 */
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** The preview surface: shows its background colour only. */
public class NvsLiveWindow extends View {
    public static final int FILLMODE_PRESERVEASPECTCROP = 0;
    public static final int FILLMODE_PRESERVEASPECTFIT = 1;
    public static final int FILLMODE_STRETCH = 2;

    private int fillMode = FILLMODE_PRESERVEASPECTCROP;

    public NvsLiveWindow(Context context) {
        super(context);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getFillMode() {
        return fillMode;
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    /** Red, green and blue from 0 to 1. */
    public void setBackgroundColor(float r, float g, float b) {
        setBackgroundColor(Color.rgb(Math.round(r * 255), Math.round(g * 255), Math.round(b * 255)));
    }
}
