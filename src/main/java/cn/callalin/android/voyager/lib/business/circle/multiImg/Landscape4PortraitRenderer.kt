/*
 * Binds the five-slot layout. bindViews shows a count label when the list is longer than five and
 * loads up to five images, in list order, into singleImage1 to singleImage5. All five slots share
 * one click listener, which works out the tapped slot's index and passes it through listener.
 * inflateLayout only attaches the layout to parent. loadImage reads each slot's measured size, so
 * the views should be measured before bindViews runs.
 */
package cn.callalin.android.voyager.lib.business.circle.multiImg

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage

/**
 * 5 张图片的布局处理（一横四竖）
 */
class Landscape4PortraitRenderer(listener: MultiImgCallback?) : MultiImgRenderer(listener) {

    override fun inflateLayout(parent: MultiImageView, feedImageList: List<FeedImage>) {
        LayoutInflater.from(parent.context)
                .inflate(R.layout.vyg__multi_image_4_landscape_portrait, parent)
    }

    override fun bindViews(view: MultiImageView, feedImageList: List<FeedImage>) {
        // The label counts the whole list, so eight images show "8图" even though only the first
        // five are drawn.
        if (feedImageList.size > 5) {
            view.findViewById<TextView>(R.id.multiImgLabel).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.multiImgLabel).text = feedImageList.size.toString() + "图"
        } else {
            view.findViewById<TextView>(R.id.multiImgLabel).visibility = View.GONE
        }

        // The tapped view is matched by identity against the five slots; a view that matches none
        // keeps index 0.
        val clickListener = View.OnClickListener { v ->
            var index = 0
            if (v === view.findViewById<ImageView>(R.id.singleImage1)) {
                index = 0
            } else if (v === view.findViewById<ImageView>(R.id.singleImage2)) {
                index = 1
            } else if (v === view.findViewById<ImageView>(R.id.singleImage3)) {
                index = 2
            } else if (v === view.findViewById<ImageView>(R.id.singleImage4)) {
                index = 3
            } else if (v === view.findViewById<ImageView>(R.id.singleImage5)) {
                index = 4
            }
            // getOrNull gives a null image when the list is shorter than the slot, for example a
            // tap on slot index 4 with only three images; nothing happens if listener is null.
            listener?.onImageSelected(feedImageList, feedImageList.getOrNull(index), index)
        }

        arrayOf(
                view.findViewById<ImageView>(R.id.singleImage1),
                view.findViewById<ImageView>(R.id.singleImage2),
                view.findViewById<ImageView>(R.id.singleImage3),
                view.findViewById<ImageView>(R.id.singleImage4),
                view.findViewById<ImageView>(R.id.singleImage5)
        ).forEachIndexed { index, imageView ->
            loadImage(imageView, feedImageList.getOrNull(index)?.listUrl)
            imageView.setOnClickListener(clickListener)
        }
    }
}
