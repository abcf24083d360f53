// Stand-in for Huawei HMS push (com.huawei.hms.support.api.push), which no registry serves. HMS
// hands the token and notification events to the app's receiver as broadcasts; this reads one and
// calls onToken or onEvent.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_EVENT = "com.huawei.intent.action.PUSH";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra("device_token"), extras);
        } else if (ACTION_EVENT.equals(intent.getAction()) && intent.hasExtra("event_type")) {
            onEvent(context, Event.valueOf(intent.getStringExtra("event_type")), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
