// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: PushManager is its
// push manager. getInstance() the instance, isSupportPush(Context) whether the OPPO push service
// app is installed, register(Context,key,secret,callback), setPushTime(days,h,m,h,m), resumePush(),
// pausePush(). Registration is handed to the service app by an Intent; its answer comes back
// through PushService as a "register" command. Without the service app the callback hears so.
package com.coloros.mcssdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.coloros.mcssdk.callback.PushCallback;

import java.util.List;

public class PushManager {

    public static final String SERVICE_PACKAGE = "com.coloros.mcs";
    public static final String ACTION_REGISTER = "com.coloros.mcs.action.REGISTER";

    private static final PushManager INSTANCE = new PushManager();

    private PushCallback callback;
    private boolean paused;
    private String pushTime;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.callback = callback;
        if (!isSupportPush(context)) {
            callback.onRegister(-1, "OPPO push service is not installed");
            return;
        }
        Intent intent = new Intent(ACTION_REGISTER).setPackage(SERVICE_PACKAGE);
        intent.putExtra("appKey", appKey);
        intent.putExtra("appSecret", appSecret);
        intent.putExtra("appPackage", context.getPackageName());
        context.startService(intent);
    }

    public void setPushTime(List<Integer> weekDays, int startHour, int startMinute, int endHour, int endMinute) {
        pushTime = weekDays + " " + startHour + ":" + startMinute + "-" + endHour + ":" + endMinute;
        if (callback != null) {
            callback.onSetPushTime(0, pushTime);
        }
    }

    public void resumePush() {
        paused = false;
    }

    public void pausePush() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    /** The service app's answer to a registration, handed on by PushService. */
    void onRegister(int code, String registerId) {
        if (callback != null) {
            callback.onRegister(code, registerId);
        }
    }
}
