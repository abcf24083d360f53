package cn.callalin.android.voyager.lib.business.keepalive.setting

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * Finds the phone's brand and opens its own screens for auto start (daemon) and for running in
 * the background without sleeping. Each jump answers whether a screen could be opened.
 */
object KeepAliveHelper {

    /** The system app screens that manage auto start, per brand, tried in order. */
    private val daemonScreens = mapOf(
            BrandAliveEnum.Xiaomi to listOf("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity"),
            BrandAliveEnum.Huawei to listOf("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity",
                    "com.huawei.systemmanager/.optimize.process.ProtectActivity"),
            BrandAliveEnum.Oppo to listOf("com.coloros.safecenter/.permission.startup.StartupAppListActivity",
                    "com.coloros.safecenter/.startupapp.StartupAppListActivity"),
            BrandAliveEnum.Vivo to listOf("com.vivo.permissionmanager/.activity.BgStartUpManagerActivity",
                    "com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity"),
            BrandAliveEnum.Meizu to listOf("com.meizu.safe/.permission.SmartBGActivity"),
            BrandAliveEnum.Samsung to listOf("com.samsung.android.sm_cn/com.samsung.android.sm.ui.ram.AutoRunActivity"),
            BrandAliveEnum.LeEco to listOf("com.letv.android.letvsafe/.AutobootManageActivity"),
            BrandAliveEnum.Smartisan to listOf("com.smartisanos.security/.invokeHistory.InvokeHistoryActivity"),
            BrandAliveEnum.Lenovo to listOf("com.lenovo.security/.purebackground.PureBackgroundActivity")
    )

    fun getCurrentBrand(): BrandAliveEnum {
        val maker = (Build.MANUFACTURER ?: "").lowercase()
        return when {
            maker.contains("huawei") || maker.contains("honor") -> BrandAliveEnum.Huawei
            maker.contains("xiaomi") || maker.contains("redmi") -> BrandAliveEnum.Xiaomi
            maker.contains("meizu") -> BrandAliveEnum.Meizu
            maker.contains("vivo") -> BrandAliveEnum.Vivo
            maker.contains("oppo") || maker.contains("realme") -> BrandAliveEnum.Oppo
            maker.contains("samsung") -> BrandAliveEnum.Samsung
            maker.contains("letv") || maker.contains("leeco") -> BrandAliveEnum.LeEco
            maker.contains("smartisan") -> BrandAliveEnum.Smartisan
            maker.contains("lenovo") -> BrandAliveEnum.Lenovo
            maker.contains("oneplus") -> BrandAliveEnum.Yijia
            maker.contains("sony") -> BrandAliveEnum.Sony
            maker.contains("lge") || maker == "lg" -> BrandAliveEnum.LG
            maker.contains("360") || maker.contains("qiku") -> BrandAliveEnum._360
            else -> BrandAliveEnum.NONE
        }
    }

    fun jumpToDaemonSetting(activity: Activity): Boolean {
        for (screen in daemonScreens[getCurrentBrand()] ?: emptyList()) {
            val intent = Intent().setComponent(ComponentName.unflattenFromString(screen))
            if (start(activity, intent)) {
                return true
            }
        }
        return false
    }

    fun jumpToNoSleepSetting(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.packageName))
        return start(activity, intent) || start(activity, Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
    }

    private fun start(activity: Activity, intent: Intent): Boolean {
        if (intent.resolveActivity(activity.packageManager) == null) {
            return false
        }
        return try {
            activity.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }
}
