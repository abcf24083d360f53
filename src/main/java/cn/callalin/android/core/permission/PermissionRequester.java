package cn.callalin.android.core.permission;

import android.app.Activity;

import cn.callalin.android.core.permission.model.PermissionModel;
import cn.callalin.android.core.permission.model.PermissionsResult;

/**
 * Asks for one permission and answers in three ways: granted; denied (the system would ask
 * again); or denied for good, when only the settings screen can grant it (onPermanentlyDenied).
 */
public class PermissionRequester {

    public interface PermissionCallback {
        void onGranted(String permission);

        void onDenied(String permission);

        void onPermanentlyDenied(String permission);
    }

    public static void request(Activity activity, final String permission, final PermissionCallback callback) {
        PermissionManager.of(activity).request(new cn.callalin.android.core.permission.callback.PermissionCallback() {
            @Override
            public void onPermissionsResult(PermissionsResult result) {
                if (result.getGrantedAll()) {
                    callback.onGranted(permission);
                    return;
                }
                boolean askAgain = false;
                for (PermissionModel model : result.getPermissions()) {
                    if (!model.isGranted() && model.isShouldShowRequest()) {
                        askAgain = true;
                    }
                }
                if (askAgain) {
                    callback.onDenied(permission);
                } else {
                    callback.onPermanentlyDenied(permission);
                }
            }
        }, permission);
    }
}
