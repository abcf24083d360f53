/*
 * Binds the reference-route section of a challenge detail: a fixed title, a coordinate view and a
 * pager of routes. The coordinate binder and the pager adapter are each created on the first bind.
 * Later binds of the same presenter reuse them and only pass in new data.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.challenge.detail.ReferCoordinatePresenter
import cn.callalin.android.voyager.lib.business.challenge.detail.ReferCoordinateView
import cn.callalin.android.voyager.lib.business.challenge.detail.item.holder.ReferRouteSectionItem
import cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel.ReferRouteViewModel
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.widget.SafeViewPager

class ReferRoutePresenter(ui: ReferRouteSectionItem) : BaseItemPresenter<ReferRouteSectionItem, ReferRouteViewModel>(ui) {

    /**
     * Created lazily in bind and kept for the presenter's lifetime.
     */
    private var coordinateBinder: ReferCoordinatePresenter? = null

    override fun bind(viewModel: ReferRouteViewModel, position: Int) {
        super.bind(viewModel, position)
        ui.itemView.findViewById<TextView>(R.id.sectionTitleTv).text = "参考路线"
        if (coordinateBinder == null) {
            coordinateBinder = ReferCoordinatePresenter()
        }
        // The !! cannot fail here, because the lines just above assign the binder whenever it is
        // null.
        coordinateBinder!!.bind(ui.itemView.findViewById<ReferCoordinateView>(R.id.referCoorView), viewModel.referRoute)
        val routeList = viewModel.referRoute.routeList
        // Only a null routeList hides the route layout; an empty list still shows it, with no
        // pages.
        if (routeList != null) {
            ui.itemView.findViewById<LinearLayout>(R.id.layoutReferRoute).visibility = View.VISIBLE
            renderRoutes(routeList)
        } else {
            ui.itemView.findViewById<LinearLayout>(R.id.layoutReferRoute).visibility = View.GONE
        }
    }

    /**
     * Reused across binds; renderRoutes refreshes its routes each time.
     */
    private var routeAdapter: RoutePagerAdapter? = null

    private fun renderRoutes(routeList: MutableList<VygRoute>) {
        if (routeAdapter == null) {
            routeAdapter = RoutePagerAdapter()
        }
        routeAdapter!!.setRoutes(routeList)
        // The adapter is reassigned on every bind after setRoutes, so the pager picks up the new
        // list.
        ui.itemView.findViewById<SafeViewPager>(R.id.VPReferRoute).adapter = routeAdapter
        // With padding clipping off, pages can draw into the pager's padding area.
        ui.itemView.findViewById<SafeViewPager>(R.id.VPReferRoute).setClipToPadding(false)
    }

}
