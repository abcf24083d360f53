/*
 * Mutable state for one navigation session: the route, track and GPS list fixed at construction,
 * plus fields that navigation code updates as locations arrive.
 */
package cn.callalin.android.voyager.lib.business.nav.run.base.model

import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.framework.model.VygGpsDetail
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.model.VygRoute

/**
 * 导航状态
 */
class NavState(
    val route: VygRoute,
    val trackModel: TrackModel,
    val gpsList: MutableList<VygGpsDetail>
) {

    // 当前位置
    var location: VygLocation? = null
    // 方向角度
    var bearing = 0f
    // 是否偏航
    var deviating = false
    // 偏航偏移距离
    var deviationDistance = 0f
    // 偏航方向
    var deviationDirection = DeviationDirection.Default
    // 当前索引位置
    var currentIndex = 0
    // 当前速度
    var speed = 0f
    // 下一个点位索引
    var nextPointIndex = 0
    // 途径点信息
    var points: List<NavPoint>? = null
    // 语音点信息
    var voicePoints: List<NavVoicePoint>? = null

    /**
     * Starts false for each new NavState and has no setter logic, so any holder may set it.
     */
    var arrived = false
}
