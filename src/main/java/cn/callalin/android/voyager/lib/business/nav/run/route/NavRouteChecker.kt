/*
 * Turns each location update during route navigation into voice prompts: arrival, leaving and
 * rejoining the route, approach hints for route points, and one-shot tips near voice points.
 * onLocationUpdate is the only entry point. It stores the latest NavConfig, then either announces
 * arrival and calls onExit, or runs the deviation check followed by the two point searches. Fields
 * kept across calls (the last alert time and side, the current direction and the back-on-route
 * timer) throttle deviation prompts, while broadcastStage and playCount on the points stop
 * repeats. Distances are AMapUtils straight-line distances in metres.
 */
package cn.callalin.android.voyager.lib.business.nav.run.route

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.nav.run.base.model.DeviationDirection
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavConfig
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavPoint
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavState
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavVoicePoint
import cn.callalin.android.voyager.lib.framework.speech.VoicePromptManager
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng

class NavRouteChecker(navConfig: NavConfig, private val onExit: () -> Unit) {

    /**
     * Replaced on every onLocationUpdate, so the private checks always read the newest settings.
     */
    private var navConfig = navConfig
    /**
     * Minimum gap in milliseconds between repeated alerts for the same deviation side.
     */
    private val alertIntervalMs = 60000

    private val unsetTime = -1L // 未设置时间
    private var lastDeviationAlertTime = 0L         // 记录上一次播报时间
    private var lastDirection = DeviationDirection.Default // 记录上一次偏离方向，用于判断是否变化

    /**
     * A change from a non-Default value to Default is what starts the back-on-route timer in
     * checkDeviation.
     */
    private var currentDirection = DeviationDirection.Default // 当前方向
    // 记录回到路线的时间戳
    private var offRouteSinceMs = unsetTime


    fun onLocationUpdate(navData: NavState, navConfig: NavConfig) {
        this.navConfig = navConfig

        // With voiceBroadcast off nothing runs at all, including the arrival check and onExit.
        if (navConfig.voiceBroadcast) {
            if (isArrived(navData)) {
                VoicePromptManager.getInstance().speakUrgent(CallalinConfig.getContext().getString(R.string.vyg_nav_arrived_tip))
                // onExit runs right after the urgent arrival prompt, so the deviation and point
                // checks are skipped on that update.
                onExit()
            } else {
                if (checkDeviation(navData)) {
                    when (navData.deviationDirection) {
                        DeviationDirection.Left -> {
                            VoicePromptManager.getInstance().enqueueSpeech(CallalinConfig.getContext().getString(R.string.vyg_nav_deviation_left_tip), true)
                        }

                        DeviationDirection.Right -> {
                            VoicePromptManager.getInstance().enqueueSpeech(CallalinConfig.getContext().getString(R.string.vyg_nav_deviation_right_tip), true)
                        }

                        DeviationDirection.Default -> {
                            VoicePromptManager.getInstance().enqueueSpeech(CallalinConfig.getContext().getString(R.string.vyg_nav_deviation_none_tip), true)
                        }
                    }
                }

                if (isNavEnabled()) {
                    // The stage is raised only when the hint is newly queued. If
                    // VoicePromptManager already holds this point, the stage stays the same and
                    // the point is found again on the next update.
                    findNearestDeviation(navData)?.let {
                        if (!VoicePromptManager.getInstance().containsPoint(it.point)) {
                            it.broadcastStage++
                            VoicePromptManager.getInstance().enqueueNavigationHint(it.point, it.distanceToPoint.toLong())
                        }
                    }
                }

                if (isNavEnabled()) {
                    findNearbyTip(navData)?.let {
                        // playCount becomes at least 1, so findNearbyTip never returns this tip
                        // again.
                        it.playCount++

                        VoicePromptManager.getInstance().enqueueAlert(it.voicePoint.text)
                    }
                }
            }
        }
    }

    /**
     * Arrival means being less than 25 m from the last GPS point. This needs a non-empty gpsList
     * and a set location.
     */
    private fun isArrived(navData: NavState): Boolean {
        val last = navData.gpsList.last()
        return AMapUtils.calculateLineDistance(
            LatLng(navData.location!!.lat, navData.location!!.lng),
            LatLng(last.lat, last.lng)
        ) < 25
    }

    /**
     * 检查偏航
     */
    private fun checkDeviation(navData: NavState): Boolean {
        // Returns true when a prompt is due. On the route, navData.deviationDirection is reset to
        // Default, so the caller plays the Default tip.
        var isDeviation = false

        if (navConfig.deviationAlarm) {
            // Being inside the alarm distance counts as being on the route.
            if (navData.deviationDistance < navConfig.deviationAlarmDistance) {
                val nowMs = System.currentTimeMillis()
                // 重置
                navData.deviationDirection = DeviationDirection.Default
                // 跳变为直行时开始计时
                if (currentDirection != DeviationDirection.Default) {
                    offRouteSinceMs = nowMs
                    currentDirection = DeviationDirection.Default
                }

                // 回到路线超过 10 秒后播报一次
                if (offRouteSinceMs != unsetTime && nowMs - offRouteSinceMs > 10000) {
                    offRouteSinceMs = unsetTime
                    isDeviation = true
                }
            } else {
                // Leaving the route again cancels any pending back-on-route prompt.
                offRouteSinceMs = -1L
                // 记录当前方向
                currentDirection = navData.deviationDirection
                // A Default direction reported beyond the alarm distance gives no alert.
                if (navData.deviationDirection != DeviationDirection.Default) {
                    val nowMs = System.currentTimeMillis()
                    // 与上次方向不同立即播报一次
                    if (navData.deviationDirection != lastDirection) {
                        lastDirection = navData.deviationDirection
                        lastDeviationAlertTime = nowMs
                        isDeviation = true
                    } else {
                        // 同一方向 60 秒内只播报一次
                        if (nowMs - lastDeviationAlertTime > alertIntervalMs) {
                            lastDeviationAlertTime = nowMs
                            isDeviation = true
                        }
                    }
                }
            }
        }
        return isDeviation
    }

    /**
     * Only the first point past nextPointIndex is checked; the break stops the scan.
     * distanceToPoint carries the distance in metres.
     */
    private fun findNearestDeviation(navData: NavState): NavPoint? {
        // A null or empty points list gives no hint.
        if (CollectionUtils.isEmpty(navData.points)) return null

        for (point in navData.points!!) {
            // Points are matched in list order, and the first one after nextPointIndex ends the
            // scan whether it matched or not.
            if (point.index > navData.nextPointIndex) {
                val dis = AMapUtils.calculateLineDistance(
                    LatLng(navData.location!!.lat, navData.location!!.lng),
                    LatLng(point.point.lat, point.point.lng)
                )
                val configDis = navConfig.pointBroadcastDistances

                // 模式 1：单一播报距离
                if (configDis.size == 1) {
                    // Single-distance example: configDis = [100] and dis = 80 returns the point at
                    // stage 0. The caller raises it to 1, so it is announced only once.
                    if (point.broadcastStage == 0 && dis < configDis[0]) {
                        point.distanceToPoint = dis
                        return point
                    }
                } else if (configDis.size == 2) {
                    // 模式 2：远、近两级播报距离
                    if (point.broadcastStage == 0 && dis < configDis[1]) {
                        // 已在近距离内，直接将状态加一，跳过远距离播报
                        if (dis < configDis[0]) {
                            // Two-level example: configDis = [50, 200]. At dis 150 the point is
                            // returned at stage 0 and the caller raises it to 1; at dis 40 it is
                            // returned again and raised to 2. If it is first seen at 30, this line
                            // plus the caller take it straight to 2, giving a single hint.
                            point.broadcastStage++
                        }

                        point.distanceToPoint = dis
                        return point
                    } else if (point.broadcastStage == 1 && dis < configDis[0]) {
                        // The near-distance announcement for a point already given its far hint.
                        point.distanceToPoint = dis
                        return point
                    }
                }
                // Any other number of configured distances returns nothing.
                break
            }
        }
        return null
    }

    /**
     * 查找当前位置 50 米内未播报的提示点
     */
    private fun findNearbyTip(navData: NavState): NavVoicePoint? {
        // A null or empty voicePoints list gives no tip.
        if (CollectionUtils.isEmpty(navData.voicePoints)) return null

        for (point in navData.voicePoints!!) {
            // 先判断顺序，再判断距离
            if (point.index == navData.nextPointIndex) {
                val dis = AMapUtils.calculateLineDistance(
                    LatLng(navData.location!!.lat, navData.location!!.lng),
                    LatLng(point.voicePoint.lat, point.voicePoint.lng)
                )

                // 播报（距离极近且没播过）
                if (dis <= 50 && point.playCount < 1) {
                    // Returns the first unplayed tip within 50 m whose index equals
                    // nextPointIndex. Tips for other indexes are never played.
                    return point
                }
            }
        }
        return null
    }

    /**
     * pointBroadcast gates both the route-point hints and the nearby tips.
     */
    private fun isNavEnabled() = navConfig.pointBroadcast

}
