// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: a_2 is its push
// manager. c() the instance, a(Context) whether the OPPO push service app is installed,
// a(Context,key,secret,callback) register, a(days,h,m,h,m) push time, e() resume, f() pause.
// Registration is handed to the service app by an Intent; its answer comes back through
// PushService as a "register" command. Without the service app the callback hears so.
package com.coloros.mcssdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.coloros.mcssdk.d.c;

import java.util.List;

public class a_2 {

    public static final String SERVICE_PACKAGE = "com.coloros.mcs";
    public static final String ACTION_REGISTER = "com.coloros.mcs.action.REGISTER";

    private static final a_2 INSTANCE = new a_2();

    private c callback;
    private boolean paused;
    private String pushTime;

    public static a_2 c() {
        return INSTANCE;
    }

    public static boolean a(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void a(Context context, String appKey, String appSecret, c callback) {
        this.callback = callback;
        if (!a(context)) {
            callback.a(-1, "OPPO push service is not installed");
            return;
        }
        Intent intent = new Intent(ACTION_REGISTER).setPackage(SERVICE_PACKAGE);
        intent.putExtra("appKey", appKey);
        intent.putExtra("appSecret", appSecret);
        intent.putExtra("appPackage", context.getPackageName());
        context.startService(intent);
    }

    public void a(List<Integer> weekDays, int startHour, int startMinute, int endHour, int endMinute) {
        pushTime = weekDays + " " + startHour + ":" + startMinute + "-" + endHour + ":" + endMinute;
        if (callback != null) {
            callback.b(0, pushTime);
        }
    }

    public void e() {
        paused = false;
    }

    public void f() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    /** The service app's answer to a registration, handed on by PushService. */
    void onRegister(int code, String registerId) {
        if (callback != null) {
            callback.a(code, registerId);
        }
    }
}
