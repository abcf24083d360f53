/*
 * Binds the first three feed images into a portrait-oriented three-slot layout within a
 * MultiImageView and labels the total count when it exceeds three. bindViews depends on the views
 * that inflateLayout put into the parent. Taps on any slot go through one shared listener, which
 * converts the view to its slot index and passes the list, the image at that index and the index
 * to the inherited listener.
 */
package cn.callalin.android.voyager.lib.business.circle.multiImg

import android.view.LayoutInflater
import android.view.View
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import kotlinx.android.synthetic.main.vyg__multi_image_three_portrait.view.*

internal class ThreeImagePortraitLayout(callback: MultiImgCallback?) : MultiImgRenderer(callback) {

    override fun inflateLayout(parent: MultiImageView, feedImageList: List<FeedImage>) {
        val inflater = LayoutInflater.from(parent.context)
        inflater.inflate(R.layout.vyg__multi_image_three_portrait, parent)
    }

    override fun bindViews(view: MultiImageView, feedImageList: List<FeedImage>) {
        // Four or more images show the label, for example "4图"; otherwise it is gone.
        if (feedImageList.size > 3) {
            view.multiImgLabel.visibility = View.VISIBLE
            view.multiImgLabel.text = "${feedImageList.size}图"
        } else {
            view.multiImgLabel.visibility = View.GONE
        }
        val callback = View.OnClickListener { v ->
            val selectedIndex = when (v) {
                view.singleImage1 -> 0
                view.singleImage2 -> 1
                view.singleImage3 -> 2
                else -> 0
            }
            // For a list of 2, tapping the third slot reports index 2 with a null image, because
            // getOrNull does not throw.
            listener?.onImageSelected(feedImageList, feedImageList.getOrNull(selectedIndex), selectedIndex)
        }
        // Slots are bound by position; a missing image yields a null URL for loadImage.
        loadImage(view.singleImage1, feedImageList.getOrNull(0)?.listUrl)
        view.singleImage1.setOnClickListener(callback)
        loadImage(view.singleImage2, feedImageList.getOrNull(1)?.listUrl)
        view.singleImage2.setOnClickListener(callback)
        loadImage(view.singleImage3, feedImageList.getOrNull(2)?.listUrl)
        view.singleImage3.setOnClickListener(callback)
    }

}
