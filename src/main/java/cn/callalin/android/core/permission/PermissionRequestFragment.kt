/*
 * Requests runtime permissions through a headless platform Fragment and hands one
 * PermissionsResult to the caller's PermissionCallback. request pairs the storage read and write
 * permissions. dispatchPermissions then splits the list into ones PermissionUtils reports as
 * already held, kept in ignoredPermissions, and ones still missing. If nothing is missing, or the
 * OS is older than M, the result is delivered at once; otherwise the system prompt is shown and
 * onRequestPermissionsResult merges the held ones back in. deliverResult clears the listener, so
 * each request reports at most once.
 */
package cn.callalin.android.core.permission

import android.Manifest
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import cn.callalin.android.core.permission.callback.PermissionCallback
import cn.callalin.android.core.permission.model.PermissionModel
import cn.callalin.android.core.permission.model.PermissionsResult
import cn.callalin.android.core.utils.PermissionUtils

/**
 * 权限申请Fragment, 利用Fragment申请权限
 */
class PermissionRequestFragment : Fragment() {

    private var listener: PermissionCallback? = null
    /**
     * Sent with the system prompt; onRequestPermissionsResult does not compare it.
     */
    private var requestCode = 42
    //已经具备的权限
    private val ignoredPermissions = ArrayList<String>()

    fun request(listener: PermissionCallback?, permissions: Array<String>) {
        // An empty array returns before the listener is stored, so the caller gets no callback at
        // all.
        if (permissions.isNullOrEmpty()) {
            return
        }
        this.listener = listener
        var dispatchArray = permissions
        //读写存储权限需要同时申请
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Example: [CAMERA, WRITE_EXTERNAL_STORAGE] becomes [CAMERA, WRITE_EXTERNAL_STORAGE,
            // READ_EXTERNAL_STORAGE]; the caller's array is not modified.
            dispatchArray = permissions + Manifest.permission.READ_EXTERNAL_STORAGE
        }
        if (!permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            dispatchArray = permissions + Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
        dispatchPermissions(dispatchArray)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, with its listener and ignoredPermissions, across configuration
        // changes so the answer to a pending prompt reaches the same callback.
        retainInstance = true
    }

    private fun dispatchPermissions(permission: Array<String>) {
        // Cleared on each dispatch so permissions held for an earlier request do not leak into
        // this result.
        ignoredPermissions.clear()
        val permissionNeededRequest = ArrayList<String>()
        permission.forEach {
            if (PermissionUtils.hasPermission(it)) {
                ignoredPermissions.add(it)
            } else {
                permissionNeededRequest.add(it)
            }
        }
        if(permissionNeededRequest.isEmpty()){
            val result = ArrayList<PermissionModel>(permission.size)
            permission.forEach {
                result.add(PermissionModel(it, true))
            }
            deliverResult(PermissionsResult(true, result))
            return
        }
        // Below M there is no runtime prompt, so missing permissions are reported as not granted
        // and the overall result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissionNeededRequest.toTypedArray(), requestCode)
        } else {
            val permissionResult = ArrayList<PermissionModel>()
            ignoredPermissions.forEach {
                permissionResult.add(PermissionModel(it, true))
            }
            permissionResult.addAll(permissionNeededRequest.map {
                PermissionModel(it, false, false)
            })
            deliverResult(PermissionsResult(false, permissionResult))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (listener == null) {
            //监听器为空，直接return
            return
        }
        val permissionResult = ArrayList<PermissionModel>()
        ignoredPermissions.forEach {
            permissionResult.add(PermissionModel(it, true))
        }
        // The overall result is true only if this callback holds permissions and every one is granted.
        // Already-held ones do not change it.
        var granted = permissions.isNotEmpty()
        for (index in permissions.indices) {
            val permission = permissions[index]
            val permissionModel = PermissionModel(permission)
            // For the manufacturer matched here, grantResults is not used; each permission's state
            // is re-read from PermissionUtils instead.
            if ("Xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)) {
                if (PermissionUtils.hasPermission(permission)) {
                    permissionModel.setGranted(true)
                } else {
                    granted = false
                    // This is false when the prompt was never shown before or the user chose not
                    // to be asked again.
                    permissionModel.setShouldShowRequest(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                }
            } else {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    permissionModel.setGranted(true)
                } else {
                    granted = false
                    permissionModel.setShouldShowRequest(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                }
            }
            permissionResult.add(permissionModel)
        }
        // Example: CAMERA already held, WRITE granted and READ denied gives CAMERA, WRITE, READ in
        // that order with an overall false.
        deliverResult(PermissionsResult(granted, permissionResult))
    }

    private fun deliverResult(result: PermissionsResult) {
        // Nulling the listener makes any further delivery a no-op until request is called again.
        listener?.onPermissionsResult(result)
        listener = null
    }
}
