/*
 * An item view model that holds a replaceable VygRoute and tags itself with the ROUTE_ITEM type.
 */
package cn.callalin.android.voyager.lib.business.route.item

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygRoute

class RouteItemViewModel(var route: VygRoute) : VygBaseItemViewModel(VygBaseItemViewModel.Type.ROUTE_ITEM)
