/*
 * Binds a feed item to a cell with a title and three image slots. bind shows or hides the title,
 * hands the images to bindImages, and sends taps to FeedNavigator with the bound item. Each slot
 * is first reset to the default color, then the first three image URLs are loaded through AsImage.
 * Images after the third are ignored.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.FeedNavigator
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.MultiCoverItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.framework.imageload.AsImage

class FeedBasePresenter(view: cn.callalin.android.voyager.lib.business.feedlist.item.cell.MultiCoverItem)
    : BaseItemPresenter<MultiCoverItem, FeedBaseViewModel>(view) {

    override fun bind(model: FeedBaseViewModel, position: Int) {
        super.bind(model, position)
        val item = model.feedItem
        // An empty title hides the view with GONE, so it takes no layout space instead of leaving
        // a blank row.
        if (StringUtils.isNotEmpty(item.title)) {
            view.view.findViewById<TextView>(R.id.titleTv).visibility = View.VISIBLE
            view.view.findViewById<TextView>(R.id.titleTv).text = item.title
        } else {
            view.view.findViewById<TextView>(R.id.titleTv).visibility = View.GONE
        }
        bindImages(item)
        // The listener captures the item from this bind, so each rebind replaces it and a tap
        // opens the latest item.
        view.view.setOnClickListener {
            FeedNavigator.openFeedItem(item)
        }
    }

    private fun bindImages(item: FeedItem) {
        val img1Iv = view.view.findViewById<ImageView>(R.id.img1Iv)
        val img2Iv = view.view.findViewById<ImageView>(R.id.img2Iv)
        val img3Iv = view.view.findViewById<ImageView>(R.id.img3Iv)
        // All slots are reset before loading. With two images, for example, the third slot shows
        // the default color rather than a picture left from an earlier bind.
        img1Iv.setImageResource(R.color.vyg__image_default)
        img2Iv.setImageResource(R.color.vyg__image_default)
        img3Iv.setImageResource(R.color.vyg__image_default)

        if (CollectionUtils.isNotEmpty(item.images)) {
            // Indices 3 and above match no branch and are skipped, so at most three images appear.
            // With fewer images, the remaining slots keep the default color.
            for ((index, image) in item.images.withIndex()) {
                when (index) {
                    0 -> AsImage.ofBitmap(image.url)
                            .setPlaceholder(R.color.vyg__image_default)
                            .into(img1Iv)
                    1 -> AsImage.ofBitmap(image.url)
                            .setPlaceholder(R.color.vyg__image_default)
                            .into(img2Iv)
                    2 -> AsImage.ofBitmap(image.url)
                            .setPlaceholder(R.color.vyg__image_default)
                            .into(img3Iv)
                }
            }
        }
    }
}
