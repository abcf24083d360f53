package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygRoute

/**
 * 某个线路删除
 */
class RouteRemovedEvent(private val route: VygRoute)
