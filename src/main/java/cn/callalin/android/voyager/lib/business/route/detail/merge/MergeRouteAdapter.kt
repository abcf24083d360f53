/*
 * Builds every row of the route list, whatever its viewType, as a RouteMergeItemHolder driven by a
 * MergeRouteItemPresenter. The presenter factory casts the view it is given, so it relies on views
 * made by createCustomItemView.
 */
package cn.callalin.android.voyager.lib.business.route.detail.merge

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.business.route.list.item.viewmodel.RouteListItemViewModel

class MergeRouteAdapter : BaseItemAdapter<RouteListItemViewModel>() {

    override fun createCustomPresenter(view: ItemView, viewType: Int): BaseItemPresenter<*, *> {
        return MergeRouteItemPresenter(view as RouteMergeItemHolder)
    }

    override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView {
        return RouteMergeItemHolder(viewGroup)
    }
}
