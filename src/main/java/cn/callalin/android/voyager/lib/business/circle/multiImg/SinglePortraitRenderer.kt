/*
 * Binds the single portrait layout: the first image goes into singleImage, and a label such as
 * "3图" shows the full count whenever more than one image was passed.
 */
package cn.callalin.android.voyager.lib.business.circle.multiImg

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView

/**
 * 单张竖向图片的布局处理
 */
class SinglePortraitRenderer(listener: MultiImgCallback?) : MultiImgRenderer(listener) {

    override fun inflateLayout(parent: MultiImageView, feedImageList: List<FeedImage>) {
        LayoutInflater.from(parent.context)
                .inflate(R.layout.vyg__multi_image_single_portrait, parent)
    }

    override fun bindViews(view: MultiImageView, feedImageList: List<FeedImage>) {
        if (feedImageList.size > 1) {
            view.findViewById<TextView>(R.id.multiImgLabel).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.multiImgLabel).text = feedImageList.size.toString() + "图"
        } else {
            view.findViewById<TextView>(R.id.multiImgLabel).visibility = View.GONE
        }

        // Captured once here, so a later tap always reports this first entry at index 0, or null
        // for an empty list, and does nothing without a listener.
        val image = feedImageList.getOrNull(0)
        loadImage(view.findViewById<ScaleImageView>(R.id.singleImage), image?.listUrl)
        view.findViewById<ScaleImageView>(R.id.singleImage).setOnClickListener { listener?.onImageSelected(feedImageList, image, 0) }
    }
}
