/*
 * Presents a list item for the routes linked to a place. Each bind attaches a handler to the add
 * button, then shows either an empty-state container or a pager of routes, depending on whether
 * the place's route list is empty. Both the add button and the empty container ask for login
 * before they open the route chooser with argument 2 and the place model. The pager adapter is
 * created once and reused, and a pending pager position from the view model is used once and then
 * reset to -1.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.header

import android.view.View
import android.widget.TextView
import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.place.detail.ChooseRouteManager
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailModel
import cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceLinkRouteItem as PlaceLinkRouteView
import cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel.PlaceLinkRouteViewModel
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter
import cn.callalin.android.voyager.lib.framework.widget.SafeViewPager
import cn.callalin.android.voyager.lib.framework.widget.ScaleFrameLayout

/**
 * 已关联路线
 */
class PlaceLinkRouteItem(ui: PlaceLinkRouteView) :
        BaseItemPresenter<PlaceLinkRouteView, PlaceLinkRouteViewModel>(ui) {

    /**
     * Created on the first showRoutes call and reused on later binds. Only its routes are
     * replaced.
     */
    private var routeAdapter: RoutePagerAdapter? = null

    override fun bind(model: PlaceLinkRouteViewModel, position: Int) {
        super.bind(model, position)
        ui.itemView.findViewById<TextView>(R.id.tvLinkRouteAdd)
                .setOnClickListener {
                    // The chooser is opened only from the onLogin callback, so nothing happens
                    // unless that callback runs.
                    AccountHelper.requireLogin("", object : AuthUserListenerAdapter() {
                        override fun onLogin(user: AuthUser) {
                            super.onLogin(user)
                            ChooseRouteManager.openChooseRoute(activity, 2, model.placeDetailModel)
                        }
                    })
                }
        // Whether the list is empty is decided by CollectionUtils.isEmpty, and that choice
        // switches between the two layouts.
        if (CollectionUtils.isEmpty(model.placeDetailModel.routes)) {
            showNoRouteView(model.placeDetailModel)
        } else {
            showRoutes(model)
        }
    }

    private fun showNoRouteView(placeModel: PlaceDetailModel) {
        // In the empty state the add button is hidden, and the empty container becomes the only
        // entry point to the chooser.
        ui.itemView.findViewById<ScaleFrameLayout>(R.id.LinkRouteContainer).visibility = View.GONE
        ui.itemView.findViewById<TextView>(R.id.tvLinkRouteAdd).visibility = View.GONE
        ui.itemView.findViewById<ScaleFrameLayout>(R.id.NoLinkRouteContainer).visibility = View.VISIBLE
        // The listener is set again on each bind and captures the place model from that bind.
        ui.itemView.findViewById<ScaleFrameLayout>(R.id.NoLinkRouteContainer).setOnClickListener {
            AccountHelper.requireLogin("", object : AuthUserListenerAdapter() {
                override fun onLogin(user: AuthUser) {
                    super.onLogin(user)
                    ChooseRouteManager.openChooseRoute(activity, 2, placeModel)
                }
            })
        }
    }

    private fun showRoutes(model: PlaceLinkRouteViewModel) {
        ui.itemView.findViewById<ScaleFrameLayout>(R.id.LinkRouteContainer).visibility = View.VISIBLE
        ui.itemView.findViewById<TextView>(R.id.tvLinkRouteAdd).visibility = View.VISIBLE
        ui.itemView.findViewById<ScaleFrameLayout>(R.id.NoLinkRouteContainer).visibility = View.GONE

        if (routeAdapter == null) {
            routeAdapter = RoutePagerAdapter()
        }
        // Routes are set before the adapter is attached, so the pager reads the current list.
        routeAdapter!!.routes = model.placeDetailModel.routes
        ui.itemView.findViewById<SafeViewPager>(R.id.VPLinkRoute).adapter = routeAdapter
        ui.itemView.findViewById<SafeViewPager>(R.id.VPLinkRoute).clipToPadding = false
        // Only positive positions are applied. After use the field is set to -1, so a later bind
        // will not apply the same saved position again.
        if (model.pagerPosition > 0) {
            ui.itemView.findViewById<SafeViewPager>(R.id.VPLinkRoute).currentItem = model.pagerPosition
            model.pagerPosition = -1
        }
    }
}
