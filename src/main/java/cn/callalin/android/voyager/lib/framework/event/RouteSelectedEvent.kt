package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygRoute

/**
 * 某个线路选择
 */
class RouteSelectedEvent(private val route: VygRoute)
