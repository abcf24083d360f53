/*
 * Opens the route search page once location permission is granted: the Runnable handed to
 * LocationPermissionHelper builds a PageParam for RouteSearchFragment, with no title or divider,
 * and launches it through FragmentContainerActivity.
 */
package cn.callalin.android.voyager.lib.business.routesearch

import android.app.Activity
import android.os.Bundle
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.route.LocationPermissionHelper

/**
 * 跳转到路线搜索
 */
fun launch(activity: Activity, endPoint: VygLocation?) {
    LocationPermissionHelper.requestLocationPermission(activity, Runnable {
        FragmentContainerActivity.PageParam().apply {
            fragmentClass(RouteSearchFragment::class.java.name)
            stateName("路线规划搜索")
            showTitle(false)
            showTitleDivider(false)
            // The end point travels as a Serializable extra under key_route_end_point. With a null
            // endPoint no extras bundle is set at all.
            if (endPoint != null) {
                val bundle = Bundle()
                bundle.putSerializable("key_route_end_point", endPoint)
                extras(bundle)
            }
        }.also {
            FragmentContainerActivity.launch(it)
        }
    })
}
