/*
 * Binds an image row by loading its cover: after the base presenter's bind, the url picked by
 * getImageUrl is loaded as a bitmap with a rounded corner and a placeholder into the row's cover
 * view.
 */
package cn.callalin.android.voyager.lib.business.media.list.item

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.business.media.list.model.ImageItemViewModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.DisplayUtils

class ImageItemHolder(ui: ImageItemUi) : BaseItemPresenter<ImageItemUi, ImageItemViewModel>(ui) {

    override fun bind(viewModel: ImageItemViewModel, position: Int) {
        super.bind(viewModel, position)

        AsImage
                .ofBitmap(getImageUrl(viewModel.feedImageItem))
                .setRadius(DisplayUtils.dpToPx(6f))
                .setPlaceholder(R.drawable.vyg__shape_dee3ea_r6)
                .into(ui.itemView.findViewById<ScaleImageView>(R.id.coverIv))
    }

    // Prefers the list image, falls back to the detail image, else an empty url
    private fun getImageUrl(feedImageItem: FeedImage.FeedImageItem?): String? {
        return feedImageItem?.list?.url
                ?: feedImageItem?.detail?.url
                ?: ""
    }
}
