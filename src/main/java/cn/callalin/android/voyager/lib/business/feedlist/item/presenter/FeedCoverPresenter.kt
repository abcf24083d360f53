/*
 * Loads a feed item's cover as a bitmap into the coverIv ScaleImageView of a TemplateEntranceItem
 * cell, with rounded corners and a placeholder.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.TemplateEntranceItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.DisplayUtils

class FeedCoverPresenter(ui: TemplateEntranceItem) : BaseItemPresenter<TemplateEntranceItem, FeedBaseViewModel>(ui) {
    override fun bind(viewModel: FeedBaseViewModel, position: Int) {
        super.bind(viewModel, position)
        // The corner radius is 12 dp converted to pixels for the current display. The cover is
        // read through the inherited model, not through the viewModel parameter.
        AsImage.ofBitmap(model.feedItem.cover)
            .setRadius(DisplayUtils.dpToPx(12f))
            .setPlaceholder(R.drawable.vyg__shape_dee3ea_r12)
            .into(view.view.findViewById<ScaleImageView>(R.id.coverIv))
    }
}
