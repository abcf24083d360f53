package cn.callalin.android.voyager.lib.business.nav.run.base.model

import cn.callalin.android.voyager.lib.framework.model.VygPoint

class NavPoint(val point: VygPoint) {
    // 在轨迹点中下标位置
    var index: Int = 0
    /**
     * Nullable, unlike the other fields, which default to zero.
     */
    var routeDistance: Float? = null
    // 在GPS详情中下标
    var pointIndex = 0
    // 与轨迹方向角度差
    var bearingDelta = 0f
}
