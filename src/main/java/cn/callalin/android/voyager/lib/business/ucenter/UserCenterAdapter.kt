/*
 * Chooses item views and presenters for the user-center list. Both factory methods treat their
 * integer argument as an ordinal of VygBaseItemViewModel.Type. MY_ROUTE_ITEM gets a
 * MyRouteViewHolder with a RouteItemViewHolder presenter, and every other type falls back to an
 * unrecognized view and an empty presenter.
 */
package cn.callalin.android.voyager.lib.business.ucenter

import android.view.View
import android.view.ViewGroup
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.adapter.EmptyItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.holder.UnrecognizedItemViewHolder
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteViewHolder
import cn.callalin.android.voyager.lib.business.ucenter.item.route.RouteItemViewHolder

class UserCenterAdapter(onNoDataClickListener: View.OnClickListener, onNetErrorClickListener: View.OnClickListener) : BaseItemAdapter<MyRouteItemViewModel>(onNoDataClickListener, onNetErrorClickListener) {

    override fun createCustomItemView(parent: ViewGroup?, viewType: Int): ItemView {
        // The view type is used directly as an index into Type.values(), so it must be a valid
        // ordinal, or the array lookup throws.
        val type = VygBaseItemViewModel.Type.values()[viewType]
        return when (type) {
            VygBaseItemViewModel.Type.MY_ROUTE_ITEM -> MyRouteViewHolder(parent)
            else -> UnrecognizedItemViewHolder(parent)
        }
    }

    override fun createCustomPresenter(itemView: ItemView?, index: Int): BaseItemPresenter<*, *> {
        val type = VygBaseItemViewModel.Type.values()[index]
        return when (type) {
            // The cast depends on createCustomItemView having built a MyRouteViewHolder for this
            // same type.
            VygBaseItemViewModel.Type.MY_ROUTE_ITEM -> RouteItemViewHolder(itemView as MyRouteViewHolder)
            else -> EmptyItemPresenter(itemView)
        }
    }
}
