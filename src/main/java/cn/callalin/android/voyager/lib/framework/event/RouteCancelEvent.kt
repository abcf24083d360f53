package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygRoute

/**
 * 线路取消
 */
class RouteCancelEvent(private val route: VygRoute)
