/*
 * Thin static layer over runtime permissions. Checks go through PermissionChecker against the
 * CallalinConfig context. Requests are handed to a PermissionManager bound to the given Activity.
 * The settings shortcut picks a manufacturer-specific intent provider from Build.MANUFACTURER. No
 * state is kept here.
 */
package cn.callalin.android.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.permission.PermissionManager;
import cn.callalin.android.core.permission.callback.PermissionCallback;
import cn.callalin.android.core.permission.intent.DefaultPermissionSettings;
import cn.callalin.android.core.permission.intent.OppoPermissionIntents;
import cn.callalin.android.core.permission.intent.PermissionIntentProvider;
import cn.callalin.android.core.permission.intent.VivoPermissionIntents;

public class PermissionUtils {

    /**
     * 检测是否拥有指定权限
     */
    public static boolean hasPermission(String permission) {
        // Any runtime failure during the check is logged and reported as not granted. This
        // includes a missing context in CallalinConfig.
        try {
            return PermissionChecker.checkSelfPermission(CallalinConfig.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            LogUtils.error("PermissionUtils", e.toString());
        }
        return false;
    }

    /**
     * 批量检测是否拥有指定权限
     *
     * @param permissions 带检测的权限列表
     * @return 权限检测结果 true:拥有所有指定权限
     */
    public static boolean hasPermissions(String... permissions) {
        // Stops at the first permission that is not granted; an empty argument list returns true.
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求权限
     *
     * @param activity    Activity，为 null 时不做任何处理
     * @param listener    监听器
     * @param permissions 请求的权限列表
     */
    public static void requestPermissions(Activity activity, PermissionCallback listener, String... permissions) {
        if (activity != null) {
            // The listener is driven by PermissionManager; with a null activity nothing happens
            // and the listener is never called.
            PermissionManager.of(activity).request(listener, permissions);
        }
    }

    /**
     * 按设备厂商打开系统的权限设置页面
     */
    public static void openPermissionSettings(Context context) {
        PermissionIntentProvider intentProvider;

        // The switch is an exact, case-sensitive match: only "vivo" and "OPPO" get their own
        // providers, and every other manufacturer string gets DefaultPermissionSettings.
        switch (Build.MANUFACTURER) {
            case "vivo":
                intentProvider = new VivoPermissionIntents(context);
                break;
            case "OPPO":
                intentProvider = new OppoPermissionIntents(context);
                break;
            default:
                intentProvider = new DefaultPermissionSettings(context);
                break;
        }
        // createIntent is called twice, once for the null test and once for the launch; when it
        // returns null nothing is started.
        if (intentProvider.createIntent() != null) {
            context.startActivity(intentProvider.createIntent());
        }
    }
}
