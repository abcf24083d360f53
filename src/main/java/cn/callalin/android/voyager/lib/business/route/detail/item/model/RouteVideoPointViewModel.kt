/*
 * Wraps a route point as a list item model whose type is always ROUTE_VIDEO.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.model

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygPoint

class RouteVideoPointViewModel(point: VygPoint) : RoutePointBaseViewModel(VygBaseItemViewModel.Type.ROUTE_VIDEO, point)
