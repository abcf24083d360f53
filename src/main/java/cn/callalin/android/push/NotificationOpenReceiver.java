package cn.callalin.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import cn.callalin.android.core.utils.LogUtils;

public class NotificationOpenReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = NotificationOpenReceiver.class.getSimpleName();
    public static final IntentFilter OPEN_FILTER = new IntentFilter("cn.callalin.android.push.OPEN");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("cn.callalin.android.push.OPEN")) {
            LogUtils.debug(LOG_TAG, "收到action不一致的广播");
        } else {
            SharedPreferences preferences = context.getSharedPreferences(
                    "__notification_open__", Context.MODE_PRIVATE);
            if (!preferences.contains("__first_time__")) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("__first_time__", true);
                editor.apply();
            }
        }
    }
}
