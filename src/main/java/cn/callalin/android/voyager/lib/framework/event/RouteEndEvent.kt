package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygRoute

/**
 * 线路结束
 */
class RouteEndEvent(private val route: VygRoute)
