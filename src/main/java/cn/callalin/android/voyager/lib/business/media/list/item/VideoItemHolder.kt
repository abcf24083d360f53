/*
 * Binds a video row by loading its cover image. The holder runs the base presenter's bind, then
 * takes the url from the view model's image item, preferring list over detail. The image is loaded
 * as a bitmap with a 6dp corner radius and a placeholder into the coverIv view.
 */
package cn.callalin.android.voyager.lib.business.media.list.item

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.business.media.list.model.VideoItemViewModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.DisplayUtils

class VideoItemHolder(ui: VideoItemUi) : BaseItemPresenter<VideoItemUi, VideoItemViewModel>(ui) {

    override fun bind(viewModel: VideoItemViewModel, position: Int) {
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
