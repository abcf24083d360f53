/*
 * Binds the two-slot layout. A count label appears when more than two images are given, and the
 * first two images load into singleImage1 and singleImage2. One click listener serves both slots
 * and reports the tapped slot through listener. loadImage reads measured sizes, so measurement
 * should come before bindViews.
 */
package cn.callalin.android.voyager.lib.business.circle.multiImg

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage

/**
 * 2 张图片的布局处理（一横一竖）
 */
class LandscapePortraitRenderer(listener: MultiImgCallback?) : MultiImgRenderer(listener) {

    override fun inflateLayout(parent: MultiImageView, feedImageList: List<FeedImage>) {
        LayoutInflater.from(parent.context)
                .inflate(R.layout.vyg__multi_image_landscape_portrait, parent)
    }

    override fun bindViews(view: MultiImageView, feedImageList: List<FeedImage>) {
        if (feedImageList.size > 2) {
            view.findViewById<TextView>(R.id.multiImgLabel).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.multiImgLabel).text = feedImageList.size.toString() + "图"
        } else {
            view.findViewById<TextView>(R.id.multiImgLabel).visibility = View.GONE
        }

        // Any view other than singleImage2 resolves to index 0, including singleImage1 itself.
        val clickListener = View.OnClickListener { v ->
            val index = if (v === view.findViewById<ImageView>(R.id.singleImage1)) {
                0
            } else if (v === view.findViewById<ImageView>(R.id.singleImage2)) {
                1
            } else {
                0
            }
            listener?.onImageSelected(feedImageList, feedImageList.getOrNull(index), index)
        }

        // With a one-image list, getOrNull(1) below yields null, so the second slot gets a null
        // url and a tap on it reports a null image at index 1.
        loadImage(view.findViewById<ImageView>(R.id.singleImage1), feedImageList.getOrNull(0)?.listUrl)
        view.findViewById<ImageView>(R.id.singleImage1).setOnClickListener(clickListener)

        loadImage(view.findViewById<ImageView>(R.id.singleImage2), feedImageList.getOrNull(1)?.listUrl)
        view.findViewById<ImageView>(R.id.singleImage2).setOnClickListener(clickListener)
    }
}
