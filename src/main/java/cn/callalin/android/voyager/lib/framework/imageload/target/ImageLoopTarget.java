/*
 * Glide view target that, for every drawable it receives, sets a loop count on animated GIF or
 * WebP drawables and then puts the drawable into the ImageView.
 */
package cn.callalin.android.voyager.lib.framework.imageload.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;

public class ImageLoopTarget extends ImageViewTarget<Drawable> {
    /**
     * Passed unchanged to setLoopCount; the constructor always replaces this -1 start value with
     * the caller's count.
     */
    private int loopCount = -1;

    /**
     * Glide calls this with the loaded drawable; all handling is in showDrawable.
     */
    @Override
    protected void setResource(Drawable resource) {
        Drawable drawable = resource;
        showDrawable(drawable);
    }

    public ImageLoopTarget(ImageView view, int loopCount) {
        super(view);
        this.loopCount = loopCount;
    }

    /**
     * Only GIF and WebP drawables get the loop count; others are shown unchanged.
     */
    protected void showDrawable(Drawable drawable) {
        // 设置动图循环次数
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).setLoopCount(loopCount);
        } else if (drawable instanceof WebpDrawable) {
            ((WebpDrawable) drawable).setLoopCount(loopCount);
        }
        view.setImageDrawable(drawable);
    }
}
