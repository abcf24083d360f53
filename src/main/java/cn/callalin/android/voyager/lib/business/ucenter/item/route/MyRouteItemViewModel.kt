/*
 * Wraps a VygRoute as a MY_ROUTE_ITEM list item; the route reference can be reassigned.
 */
package cn.callalin.android.voyager.lib.business.ucenter.item.route

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygRoute

class MyRouteItemViewModel(var vygRoute: VygRoute) : VygBaseItemViewModel(Type.MY_ROUTE_ITEM)
