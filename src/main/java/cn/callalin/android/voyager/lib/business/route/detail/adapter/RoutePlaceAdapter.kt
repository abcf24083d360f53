package cn.callalin.android.voyager.lib.business.route.detail.adapter

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.adapter.EmptyItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.holder.UnrecognizedItemViewHolder
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.route.detail.item.routepoint.RoutePlaceHeaderItem
import cn.callalin.android.voyager.lib.business.route.detail.item.routepoint.RoutePlaceItemPresenter
import cn.callalin.android.voyager.lib.business.route.detail.item.ui.RoutePlaceHeaderView
import cn.callalin.android.voyager.lib.business.route.detail.item.ui.RoutePlaceItemView

internal class RoutePlaceAdapter : BaseItemAdapter<VygBaseItemViewModel>() {

    override fun createCustomItemView(group: ViewGroup?, viewType: Int): ItemView? {
        // viewType is used as an index into Type.values(), so it must be a Type ordinal. A value
        // outside that range throws instead of reaching the else branch.
        return when (VygBaseItemViewModel.Type.values()[viewType]) {
            VygBaseItemViewModel.Type.ROUTE_PLACE_HEADER -> RoutePlaceHeaderView(group)
            VygBaseItemViewModel.Type.ROUTE_PLACE_ITEM -> RoutePlaceItemView(group)
            else -> UnrecognizedItemViewHolder(group)
        }
    }

    override fun createCustomPresenter(itemView: ItemView?, viewType: Int): BaseItemPresenter<*, *> {
        // The casts assume the view came from createCustomItemView for the same viewType. A header
        // type paired with any other view throws ClassCastException.
        return when (VygBaseItemViewModel.Type.values()[viewType]) {
            VygBaseItemViewModel.Type.ROUTE_PLACE_HEADER -> RoutePlaceHeaderItem(itemView as RoutePlaceHeaderView)
            VygBaseItemViewModel.Type.ROUTE_PLACE_ITEM -> RoutePlaceItemPresenter(itemView as RoutePlaceItemView)
            else -> EmptyItemPresenter(itemView)
        }
    }

}
