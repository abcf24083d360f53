/*
 * Stateless callback that hands the given VygRoute to PageNavigator.shareRouteOutside, so one
 * shared object serves every caller.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.PageNavigator

internal object RouteCallbackLambda : (VygRoute) -> Unit {
    override fun invoke(route: VygRoute) {
        PageNavigator.shareRouteOutside(route)
    }
}
