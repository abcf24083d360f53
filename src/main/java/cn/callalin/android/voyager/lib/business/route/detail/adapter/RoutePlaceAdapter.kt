/*
 * Maps view-type integers to holder and presenter pairs for a route-place list. Header and item
 * types get their own holders and presenters, and any other known type falls back to an
 * unrecognized holder and an empty presenter. createCustomPresenter casts the ItemView it receives
 * to the holder class for the same type, so the branches of the two when blocks must stay aligned,
 * or a mismatched holder throws ClassCastException.
 */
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
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RoutePlaceHeaderHolder
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RoutePlaceItemHolder

internal class RoutePlaceAdapter : BaseItemAdapter<VygBaseItemViewModel>() {

    override fun createCustomItemView(group: ViewGroup?, viewType: Int): ItemView? {
        // viewType is used as an ordinal into Type.values(), so a value outside that range throws
        // ArrayIndexOutOfBoundsException.
        return when (VygBaseItemViewModel.Type.values()[viewType]) {
            VygBaseItemViewModel.Type.ROUTE_PLACE_HEADER -> RoutePlaceHeaderHolder(group)
            VygBaseItemViewModel.Type.ROUTE_PLACE_ITEM -> RoutePlaceItemHolder(group)
            else -> UnrecognizedItemViewHolder(group)
        }
    }

    override fun createCustomPresenter(itemView: ItemView?, viewType: Int): BaseItemPresenter<*, *> {
        return when (VygBaseItemViewModel.Type.values()[viewType]) {
            // This cast works only when itemView came from the matching branch of
            // createCustomItemView.
            VygBaseItemViewModel.Type.ROUTE_PLACE_HEADER -> RoutePlaceHeaderItem(itemView as RoutePlaceHeaderHolder)
            VygBaseItemViewModel.Type.ROUTE_PLACE_ITEM -> RoutePlaceItemPresenter(itemView as RoutePlaceItemHolder)
            else -> EmptyItemPresenter(itemView)
        }
    }

}
