/*
 * Base class for the layout-specific renderers. render inflates the subclass layout into the
 * MultiImageView and then measures its first child. loadImage sizes each request from an
 * ImageView's measured width and height. render does not call bindViews, so callers run bindViews
 * afterwards.
 */
package cn.callalin.android.voyager.lib.business.circle.multiImg

import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.util.DisplayUtils

abstract class MultiImgRenderer(val listener: MultiImgCallback?) {

    fun render(parent: MultiImageView, feedImageList: List<FeedImage>) {
        inflateLayout(parent, feedImageList)
        // Measuring right after inflation gives the inflated views the measured sizes that
        // loadImage later reads.
        measureFirstChild(parent)
    }

    private fun measureFirstChild(view: MultiImageView) {
        view.getChildAt(0)?.let {
            // Width is fixed exactly at the screen width less 20dp on each side; height is
            // unspecified, so the child picks its own.
            it.measure(
                    View.MeasureSpec.makeMeasureSpec(Resources.getSystem().displayMetrics.widthPixels - DisplayUtils.dpToPx(20f) * 2, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
        }
    }

    fun loadImage(imageView: ImageView, url: String?) {
        AsImage.ofBitmap(url)
                .setSize(imageView.measuredWidth, imageView.measuredHeight)
                .setPlaceholder(R.color.vyg__image_default)
                .setError(R.color.vyg__image_default)
                .into(imageView)
    }

    abstract fun inflateLayout(parent: MultiImageView, feedImageList: List<FeedImage>)
    abstract fun bindViews(view: MultiImageView, feedImageList: List<FeedImage>)
}
