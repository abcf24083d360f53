/*
 * Holds navigation settings in memory; NavConfigStore fills and saves it, and its point-broadcast
 * distances start as two zeros.
 */
package cn.callalin.android.voyager.lib.business.nav.run.base.model

class NavConfig {
    // 是否语音播报
    var voiceBroadcast = true
    // 是否偏航告警
    var deviationAlarm = true
    // 是否到点播报
    var pointBroadcast = true
    // 是否车头朝上
    var followRouteDirection = true
    // 偏航告警距离
    var deviationAlarmDistance = 100
    // 到点播报距离
    var pointBroadcastDistances = IntArray(2)
}
