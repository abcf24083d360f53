/*
 * Renders up to six feed images into fixed slots inside a MultiImageView, plus a count label when
 * there are more images than slots. inflateLayout adds the six-slot layout to the parent, and
 * bindViews then reads the views it created, so it relies on that inflation having happened on the
 * same view. A single click listener, shared by all six slots, maps the tapped slot back to its
 * position and reports the list, that image and its index to the inherited listener.
 */
package cn.callalin.android.voyager.lib.business.circle.multiImg

import android.view.LayoutInflater
import android.view.View
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import kotlinx.android.synthetic.main.vyg__multi_image_six_landscape.view.*

internal class SixImageLandscapeLayout(callback: MultiImgCallback?) : MultiImgRenderer(callback) {

    override fun inflateLayout(parent: MultiImageView, feedImageList: List<FeedImage>) {
        val inflater = LayoutInflater.from(parent.context)
        inflater.inflate(R.layout.vyg__multi_image_six_landscape, parent)
    }

    override fun bindViews(view: MultiImageView, feedImageList: List<FeedImage>) {
        // The label appears only when the images outnumber the six slots: 9 images shows "9图",
        // while exactly 6 hides it.
        if (feedImageList.size > 6) {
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
                view.singleImage4 -> 3
                view.singleImage5 -> 4
                view.singleImage6 -> 5
                else -> 0
            }
            // getOrNull keeps taps on unfilled slots from throwing: with 4 images, tapping the
            // fifth slot reports index 4 and a null image.
            listener?.onImageSelected(feedImageList, feedImageList.getOrNull(selectedIndex), selectedIndex)
        }
        // Slots past the end of the list get a null URL for loadImage, yet every slot still
        // receives the click listener.
        arrayOf(
                view.singleImage1,
                view.singleImage2,
                view.singleImage3,
                view.singleImage4,
                view.singleImage5,
                view.singleImage6
        ).forEachIndexed { index, imageView ->
            loadImage(imageView, feedImageList.getOrNull(index)?.listUrl)
            imageView.setOnClickListener(callback)
        }
    }

}
