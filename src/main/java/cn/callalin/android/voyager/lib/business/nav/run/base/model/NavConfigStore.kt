/*
 * Maps NavConfig to and from PrefsUtils with one key per field. Flags and the alarm distance are
 * stored directly, while the point-broadcast distances are kept as one comma-joined string, so
 * loadConfig and saveConfig must agree on that format.
 */
package cn.callalin.android.voyager.lib.business.nav.run.base.model

import android.text.TextUtils
import cn.callalin.android.voyager.lib.util.PrefsUtils

object NavConfigStore {
/**
 * 读取配置信息
 */
fun loadConfig(): NavConfig {
    val navConfig = NavConfig()
    navConfig.voiceBroadcast = PrefsUtils.getBoolean("key_nav_voice_broadcast", true)
    navConfig.deviationAlarm = PrefsUtils.getBoolean("key_nav_deviation_alarm", true)
    navConfig.pointBroadcast = PrefsUtils.getBoolean("key_nav_point_broadcast", true)
    navConfig.followRouteDirection = PrefsUtils.getBoolean("key_nav_follow_route_direction", true)
    navConfig.deviationAlarmDistance = PrefsUtils.getInt("key_nav_deviation_alarm_distance", 100)
    val joined = PrefsUtils.getString("key_nav_point_broadcast_distance", "100,200")
    val strings = joined.split(",")
    // The array length follows the stored entry count. With the default "100,200" the two entries
    // fit IntArray(2), so no new array is made.
    if(navConfig.pointBroadcastDistances.size != strings.size) {
        navConfig.pointBroadcastDistances = IntArray(strings.size)
    }
    // Every entry must parse as an Int, otherwise toInt throws and no config is returned.
    strings.forEachIndexed { i, s ->
        navConfig.pointBroadcastDistances[i] = s.toInt()
    }
    return navConfig
}

/**
 * 保存配置
 */
fun saveConfig(navConfig: NavConfig) {
    PrefsUtils.putBoolean("key_nav_voice_broadcast", navConfig.voiceBroadcast)
    PrefsUtils.putBoolean("key_nav_deviation_alarm", navConfig.deviationAlarm)
    PrefsUtils.putBoolean("key_nav_point_broadcast", navConfig.pointBroadcast)
    PrefsUtils.putBoolean("key_nav_follow_route_direction", navConfig.followRouteDirection)
    PrefsUtils.putInt("key_nav_deviation_alarm_distance", navConfig.deviationAlarmDistance)
    // A comma is appended after each value and the last one is stripped, so [100, 200] becomes
    // "100,200," and then "100,200". An empty array leaves joined empty, so the stored string
    // keeps its old value.
    var joined = ""
    navConfig.pointBroadcastDistances.forEach {
        joined += "$it,"
    }
    if(!TextUtils.isEmpty(joined)) {
        joined = joined.substring(0, joined.length - 1)
        PrefsUtils.putString("key_nav_point_broadcast_distance", joined)
    }
}
}
