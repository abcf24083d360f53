// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves. The SDK hands
// messages and command results to the app's receiver as a broadcast with ACTION; this reads one
// and calls the matching method.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String KEY_TYPE = "mipush_type";
    public static final String KEY_MESSAGE = "mipush_payload";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(KEY_TYPE);
        Object payload = intent.getSerializableExtra(KEY_MESSAGE);
        if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, (MiPushMessage) payload);
        } else if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, (MiPushMessage) payload);
        } else if ("command".equals(type)) {
            onCommandResult(context, (MiPushCommandMessage) payload);
        } else if ("permissions".equals(type)) {
            onRequirePermissions(context, intent.getStringArrayExtra(KEY_MESSAGE));
        }
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
