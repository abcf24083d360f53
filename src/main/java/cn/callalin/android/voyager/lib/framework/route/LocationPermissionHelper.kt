/*
 * Runs a caller-supplied action only once fine location permission is held, and it reaches that
 * point by one of three paths. When permission is already granted, the action runs directly. When
 * the platform says a rationale should be shown, it makes a runtime permission request. Otherwise
 * it shows a dialog that sends the user to the app's system settings page. On both request paths a
 * successful grant also starts the shared LocationService before the action runs, while a refusal
 * only shows a toast and the action is dropped.
 */
package cn.callalin.android.voyager.lib.framework.route

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat

import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.permission.callback.PermissionCallback
import cn.callalin.android.core.utils.PermissionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.util.ToastUtils

object LocationPermissionHelper {

    @JvmStatic
    fun requestLocationPermission(activity: Activity, runnable: Runnable) {
        // Already granted: the action runs at once, and LocationService is not started on this
        // path.
        if (PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            runnable.run()
        } else {
            // This check picks between asking in place and sending the user to settings; when it
            // returns false the in-app permission request is not made at all.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionUtils.requestPermissions(
                    activity,
                    PermissionCallback { permissions ->
                        if (permissions.grantedAll) {
                            LocationService.getInstance().startLocation()
                            runnable.run()
                        } else {
                            ToastUtils.showToast(activity.getString(R.string.vyg__permission_location_request_fail))
                        }
                    },
                    Manifest.permission.ACCESS_FINE_LOCATION)
            } else {
                val commonDialog = CommonDialog(
                    activity,
                    CommonDialog.Params(
                        activity.getString(R.string.vyg__permission_location_request),
                        activity.getString(R.string.vyg__just_look),
                        activity.getString(R.string.vyg__go_setting),
                        object : CommonDialog.ButtonListener() {
                            override fun onRightClick() {
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                val packageUri = Uri.fromParts("package", activity.packageName, null)
                                intent.data = packageUri
                                // Permission is read again when the settings screen returns,
                                // because the callback ignores its request code, result code and
                                // data and decides only from the current grant state.
                                ActivityResultHelper.from(activity).startActivityForResult(
                                    intent,
                                    10001,
                                    ActivityResultCallback { _, _, _ ->
                                        if (PermissionUtils.hasPermission(
                                                Manifest.permission.ACCESS_FINE_LOCATION
                                            )
                                        ) {
                                            LocationService.getInstance().startLocation()
                                            runnable.run()
                                        } else {
                                            ToastUtils.showToast(activity.getString(R.string.vyg__permission_location_request_fail))
                                        }
                                    })
                            }
                        }
                    )
                )
                // Outside taps cannot dismiss the dialog, so it closes through its buttons rather
                // than by touching around it.
                commonDialog.setCanceledOnTouchOutside(false)
                commonDialog.show()
            }
        }
    }
}
