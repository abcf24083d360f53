/*
 * Extension functions that load images into an ImageView. One passes a URL to ImageLoader. The
 * other loads a resource through Glide, but only for a live activity.
 */
package cn.callalin.android.voyager.lib.framework.imageload

import android.app.Activity
import android.widget.ImageView

import com.bumptech.glide.Glide
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.framework.imageload.target.ImageLoopTarget

fun ImageView.loadImage(url: String?, placeholderRes: Int) {
    ImageLoader.displayImage(this, url, placeholderRes, placeholderRes, null)
}

fun Activity?.loadActivityImage(imageView: ImageView, placeholderRes: Int, errorResId: Int) {
    // Returns early for a null or destroyed activity, since Glide.with rejects a destroyed
    // activity.
    if (this == null || this.isDestroyed) {
        return
    }
    // Loads the placeholderRes drawable itself, not a URL, into an ImageLoopTarget built with 3.
    Glide.with(this).asDrawable()
            .load(placeholderRes)
            .into(ImageLoopTarget(imageView, 3))
}
