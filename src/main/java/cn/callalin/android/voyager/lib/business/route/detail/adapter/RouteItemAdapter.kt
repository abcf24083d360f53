/*
 * Builds item views and presenters for route detail rows, reading the integer type as an ordinal
 * of VygBaseItemViewModel.Type. For each type, the view factory picks a holder class and the
 * presenter factory casts the view it receives back to that same class. Both when blocks must
 * therefore change together, or the cast fails at runtime. Audio, picture and video points share
 * one content view but get different presenters. Types without a case fall back to an unrecognized
 * view and an empty presenter.
 */
package cn.callalin.android.voyager.lib.business.route.detail.adapter

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.adapter.EmptyItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.holder.UnrecognizedItemViewHolder
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RouteDetailHeaderHolder
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RouteDetailNoPointHolder
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RoutePointContentView
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RoutePointHeaderHolder
import cn.callalin.android.voyager.lib.business.route.detail.item.routepoint.RouteHeaderPresenter
import cn.callalin.android.voyager.lib.business.route.detail.item.routepoint.RoutePlaceNoPointItem
import cn.callalin.android.voyager.lib.business.route.detail.item.routepoint.RoutePointHeaderPresenter
import cn.callalin.android.voyager.lib.business.route.detail.item.routepoint.RoutePointImagesItem
import cn.callalin.android.voyager.lib.business.route.detail.item.routepoint.RoutePointItem
import cn.callalin.android.voyager.lib.business.route.detail.item.routepoint.RoutePointVideoHolder

/**
 * 线路详情列表，按条目类型创建对应的视图和 Presenter
 */
class RouteItemAdapter(
    private val headerAction: (() -> Unit)? = null,
    private val onItemClick: (routeId: Long, routePointId: Long) -> Unit,
    private val itemListener: ItemActionListener? = null
) : BaseItemAdapter<VygBaseItemViewModel>() {


    /**
     * Passed unchanged, together with onItemClick, to the audio, picture and video point
     * presenters.
     */
    interface ItemActionListener {
        fun onItemAction(viewModel: VygBaseItemViewModel, position: Int)
    }


    override fun createCustomItemView(group: ViewGroup?, type: Int): ItemView {
        // values()[type] throws for an integer outside the enum's ordinal range, so type must be a
        // valid ordinal.
        return when (VygBaseItemViewModel.Type.values()[type]) {
            VygBaseItemViewModel.Type.ROUTE_HEADER -> RouteDetailHeaderHolder(group)
            // One holder class serves three types; which presenter drives it is decided in
            // createCustomPresenter.
            VygBaseItemViewModel.Type.ROUTE_AUDIO, VygBaseItemViewModel.Type.ROUTE_VIDEO, VygBaseItemViewModel.Type.ROUTE_PIC -> RoutePointContentView(group)
            VygBaseItemViewModel.Type.ROUTE_NO_POINT -> RouteDetailNoPointHolder(group)
            VygBaseItemViewModel.Type.ROUTE_POINT_HEADER -> RoutePointHeaderHolder(group)
            else -> UnrecognizedItemViewHolder(group)
        }
    }

    /**
     * The cast in each branch relies on createCustomItemView having built that holder class for
     * the same type.
     */
    override fun createCustomPresenter(itemView: ItemView?, type: Int): BaseItemPresenter<*, *> =
        when (VygBaseItemViewModel.Type.values()[type]) {
            VygBaseItemViewModel.Type.ROUTE_HEADER -> RouteHeaderPresenter(itemView as RouteDetailHeaderHolder)
            VygBaseItemViewModel.Type.ROUTE_AUDIO -> RoutePointItem(
                itemView as RoutePointContentView,
                onItemClick, this.itemListener)

            VygBaseItemViewModel.Type.ROUTE_PIC -> RoutePointImagesItem(
                itemView as RoutePointContentView,
                onItemClick, this.itemListener
            )

            VygBaseItemViewModel.Type.ROUTE_VIDEO -> RoutePointVideoHolder(
                itemView as RoutePointContentView,
                onItemClick, this.itemListener
            )

            VygBaseItemViewModel.Type.ROUTE_NO_POINT -> RoutePlaceNoPointItem(itemView as RouteDetailNoPointHolder)
            // headerAction, which may be null, reaches only this presenter; the route header
            // presenter gets no callback.
            VygBaseItemViewModel.Type.ROUTE_POINT_HEADER -> RoutePointHeaderPresenter(
                itemView as RoutePointHeaderHolder, headerAction
            )
            else -> EmptyItemPresenter(itemView)
        }


}
