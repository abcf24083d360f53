/*
 * Builds the intent that opens a permission settings screen for this app. Before M it launches the
 * package named here, and returns null when that package has no launch intent. From M on it opens
 * this app's details page in system settings, in a new task so a non-Activity context can start
 * it.
 */
package cn.callalin.android.core.permission.intent

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * @description OPPO 权限设置页
 */
class OppoPermissionIntents(private val context: Context) : PermissionIntentProvider {

    override fun createIntent(): Intent? {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            context.packageManager.getLaunchIntentForPackage("com.oppo.secure")
        } else {
            Intent().apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", context.packageName, null)
            }
        }
    }
}
