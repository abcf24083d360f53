package cn.callalin.android.voyager.lib.business.route.share.trace

import android.os.Bundle
import cn.callalin.android.voyager.lib.business.route.share.RouteShareDataRepository

/**
 * 分享页的路迹页签：路迹回放页，路线取自宿主 Activity 已加载的数据
 */
class RouteShareImageFragment : RouteTraceShareFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The host has loaded the route before the pages are built; the trace page reads its ids
        // from these arguments.
        val route = (activity as RouteShareDataRepository).route
        val bundle = arguments ?: Bundle()
        bundle.putLong("key_route_local_id", route.localId)
        bundle.putLong("key_route_rid", route.rid)
        arguments = bundle
        super.onCreate(savedInstanceState)
    }
}
