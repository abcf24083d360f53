package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygRoute

/**
 * 某个线路更新
 */
class RouteUpdatedEvent(val route: VygRoute)
