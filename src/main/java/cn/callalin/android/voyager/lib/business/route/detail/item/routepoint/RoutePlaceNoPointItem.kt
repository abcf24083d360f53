/*
 * Adds no behaviour of its own: it only ties RouteDetailNoPointHolder to RouteNoPointViewModel, so
 * all binding comes from BaseItemPresenter.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.routepoint

import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RouteDetailNoPointHolder
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RouteNoPointViewModel

internal class RoutePlaceNoPointItem(view: RouteDetailNoPointHolder) : BaseItemPresenter<RouteDetailNoPointHolder, RouteNoPointViewModel>(view)
