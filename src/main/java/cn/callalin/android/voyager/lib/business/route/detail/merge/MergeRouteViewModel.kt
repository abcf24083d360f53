package cn.callalin.android.voyager.lib.business.route.detail.merge

import android.arch.lifecycle.ViewModel

import cn.callalin.android.voyager.lib.framework.model.VygRoute

import java.util.ArrayList

class MergeRouteViewModel: ViewModel() {

    val routes = ArrayList<VygRoute>()
    var slotOffset = 0

    private var gpsTotal: Long = 0

    // Returns a message explaining why the route can't be selected, or an empty string
    fun tryAddRoute(route: VygRoute): String {
        // The 1,000,000 point cap is checked once one or more routes are already held.
        if (routes.size > 0 && (gpsTotal + route.gpsCount) > 1000000) {
            return "\u5408\u5e76\u8d85\u5927\u8def\u7ebf\uff0c\u8f68\u8ff9\u70b9\u5df2\u8d85\u4e0a\u9650\uff0c\u65e0\u6cd5\u9009\u62e9"
        }

        // slotOffset takes away slots. With slotOffset 3, at most 7 routes fit here.
        if (routes.size >= (10 - slotOffset)) {
            return "\u6bcf\u6b21\u6700\u591a\u53ea\u80fd\u9009\u62e910\u6761\u8def\u7ebf\u5408\u5e76"
        }

        // A route already held is not added or counted twice.
        if (routes.contains(route)) {
            return ""
        }

        routes.add(route)
        gpsTotal += route.gpsCount
        return ""
    }

    fun removeRoute(route: VygRoute) {
        routes.remove(route)
        gpsTotal -= route.gpsCount
    }
}
