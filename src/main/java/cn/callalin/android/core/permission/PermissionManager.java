package cn.callalin.android.core.permission;

import android.app.Activity;
import android.app.FragmentManager;

import cn.callalin.android.core.permission.callback.PermissionCallback;

/** Asks for runtime permissions for an Activity, through its PermissionRequestFragment. */
public class PermissionManager {

    private static final String TAG = "__core_permission_request__";

    private final Activity activity;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager of(Activity activity) {
        return new PermissionManager(activity);
    }

    public void request(PermissionCallback callback, String... permissions) {
        FragmentManager manager = activity.getFragmentManager();
        PermissionRequestFragment fragment = (PermissionRequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionRequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        fragment.request(callback, permissions);
    }
}
