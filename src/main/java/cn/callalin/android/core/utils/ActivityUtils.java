package cn.callalin.android.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import cn.callalin.android.core.config.CallalinConfig;

public class ActivityUtils {

    /** The Activity behind a context, unwrapping ContextWrappers; null if there is none. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity getActivity(View view) {
        return view == null ? null : getActivity(view.getContext());
    }

    public static Activity getActivityFromView(View view) {
        return getActivity(view);
    }

    public static Activity findActivity(View view) {
        return getActivity(view);
    }

    public static boolean isActivityContext(Context context) {
        return getActivity(context) != null;
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isAlive(Activity activity) {
        return isActivityAlive(activity);
    }

    public static void finishActivity(Activity activity) {
        if (isActivityAlive(activity)) {
            activity.finish();
        }
    }

    public static void finish(Activity activity) {
        finishActivity(activity);
    }

    public static void finishWithAnimation(Activity activity) {
        if (isActivityAlive(activity)) {
            activity.finish();
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public static boolean isAppInstalled(String packageName) {
        return DeviceUtils.isAppInstalled(packageName);
    }

    /** Starts the launcher Activity of another app; false when it has none. */
    public static boolean openApp(String packageName) {
        Context context = CallalinConfig.getContext();
        if (context == null || StringUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
