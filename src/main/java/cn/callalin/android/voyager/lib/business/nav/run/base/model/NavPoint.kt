package cn.callalin.android.voyager.lib.business.nav.run.base.model

import cn.callalin.android.voyager.lib.framework.model.VygPoint

class NavPoint(val point: VygPoint) {
    // 在轨迹点中下标位置
    var index: Int = 0
    /**
     * Nullable, unlike the other fields, which default to zero.
     */
    var routeDistance: Float? = null
    // Distance stages already passed: 0 none, 1 after the far (or only) hint, 2 after the near one
    var broadcastStage = 0
    // Straight-line distance in metres from the location when last found, spoken in the hint
    var distanceToPoint = 0f
}
