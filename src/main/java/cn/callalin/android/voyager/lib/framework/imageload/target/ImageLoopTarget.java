package cn.callalin.android.voyager.lib.framework.imageload.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.integration.webp.a.k;
import com.bumptech.glide.load.resource.d.c;
import com.bumptech.glide.request.a.d;

/**
 * Applies a loop count to animated drawables before they are shown in the wrapped ImageView.
 */
public class ImageLoopTarget extends d {
    private int loopCount = -1;

    @Override
    protected void a(Object resource) {
        // Any resource that is not a Drawable throws ClassCastException here.
        Drawable drawable = (Drawable) resource;
        showDrawable(drawable);
    }

    public ImageLoopTarget(ImageView view, int loopCount) {
        super(view);
        this.loopCount = loopCount;
    }

    /**
     * Only drawables of type c or k get the loop count; others are shown unchanged.
     */
    protected void showDrawable(Drawable drawable) {
        // 设置动图循环次数
        if (drawable instanceof c) {
            ((c) drawable).a(loopCount);
        } else if (drawable instanceof k) {
            ((k) drawable).a(loopCount);
        }
        ((ImageView) a).setImageDrawable(drawable);
    }
}
