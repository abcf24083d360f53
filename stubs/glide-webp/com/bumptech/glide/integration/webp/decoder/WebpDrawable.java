/*
 * Stand-in for the Glide WebP decoder's WebpDrawable (glide-webp-decoder, not served here): a
 * drawable of one WebP frame that keeps the loop count the app sets on it.
 */
package com.bumptech.glide.integration.webp.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class WebpDrawable extends BitmapDrawable {
    private int loopCount = -1;

    public WebpDrawable(Resources resources, Bitmap firstFrame) {
        super(resources, firstFrame);
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
