/*
 * Fills one theme row from its FeedSection. It loads the cover image with a placeholder colour and
 * sets the title and description. A tap on the row opens the theme's nav protocol through the
 * router.
 */
package cn.callalin.android.voyager.lib.business.theme.item

import android.widget.TextView

import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.message.view.RoundedImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.framework.imageload.AsImage

class ThemeItemBinder(ui: ThemeItemHolder) : BaseItemPresenter<ThemeItemHolder, ThemeItemViewModel>(ui) {

    override fun bind(viewModel: ThemeItemViewModel, position: Int) {
        super.bind(viewModel, position)
        AsImage.ofBitmap(model.theme.cover)
                .setPlaceholder(R.color.vyg__image_default)
                .into(ui.itemView.findViewById<RoundedImageView>(R.id.coverIv))
        ui.itemView.findViewById<TextView>(R.id.titleTv).text = model.theme.title
        ui.itemView.findViewById<TextView>(R.id.descTv).text = model.theme.description
        // The listener reads model when the tap happens, and it is set again on every bind, so a
        // recycled row opens the link of the theme it shows now.
        ui.itemView.setOnClickListener {
            RouterFacade.openUrl(model.theme.navProtocol)
        }
    }
}
