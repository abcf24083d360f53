package cn.callalin.android.core.permission.callback;

import cn.callalin.android.core.permission.model.PermissionsResult;

/** Receives the outcome of one permission request. */
public interface PermissionCallback {
    void onPermissionsResult(PermissionsResult result);
}
