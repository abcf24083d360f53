package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygRoute

/**
 * 某个线路增加
 */
class RouteAddedEvent(private val route: VygRoute)
