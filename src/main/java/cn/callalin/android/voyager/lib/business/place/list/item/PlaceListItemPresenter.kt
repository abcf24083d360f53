/*
 * Binds one place-list row: it fills the card from the view model's place through the shared
 * PlaceCardBinder and then shows or removes the row's bottom divider according to the view model's
 * flag.
 */
package cn.callalin.android.voyager.lib.business.place.list.item

import android.view.View
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.place.list.PlaceCardBinder

/**
 * 驿站列表条目的渲染器
 */
class PlaceListItemPresenter(view: PlaceListItemView): BaseItemPresenter<PlaceListItemView, PlaceListItemViewModel>(view) {

    override fun bind(viewModel: PlaceListItemViewModel, position: Int) {
        // super.bind runs first because the next line reads model with !!, which throws if it is
        // still null.
        super.bind(viewModel, position)
        val place = model!!.place

        PlaceCardBinder.bindPlace(place, view!!.itemView)

        val bottomDivider = (view as PlaceListItemView).itemView.findViewById<View>(R.id.bottomDivider)
        if (viewModel.showBottomDiver) {
            bottomDivider.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so a hidden divider takes no space in the row.
            bottomDivider.visibility = View.GONE
        }
    }
}
