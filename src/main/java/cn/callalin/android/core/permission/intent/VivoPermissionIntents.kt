/*
 * Builds the intent for a settings screen: before M, the launch intent of the package named here,
 * or null if none exists; from M on, the general system settings page rather than this app's page,
 * in a new task.
 */
package cn.callalin.android.core.permission.intent

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings

/**
 * @description vivo 权限设置页
 */
class VivoPermissionIntents(private val context: Context) : PermissionIntentProvider {

    override fun createIntent(): Intent? {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            context.packageManager.getLaunchIntentForPackage("com.iqoo.secure")
        } else {
            Intent().apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                action = Settings.ACTION_SETTINGS
            }
        }
    }
}
