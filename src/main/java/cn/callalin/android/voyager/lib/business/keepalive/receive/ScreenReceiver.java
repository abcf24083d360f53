/*
 * Wraps a broadcast receiver that turns the screen-on, screen-off and user-present system
 * broadcasts into calls on one listener. register creates the listener binding, the filter and the
 * receiver together. unregister removes that same receiver from the stored context, so register
 * has to come first.
 */
package cn.callalin.android.voyager.lib.business.keepalive.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.callalin.android.core.utils.LogUtils;

public class ScreenReceiver {

    private Context context;
    private ScreenStateListener listener;
    private ScreenBroadcastReceiver screenBroadcastReceiver;

    public ScreenReceiver(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces the stored listener and receiver, and only the most recent receiver is
     * removed later.
     */
    public void register(ScreenStateListener listener) {
        this.listener = listener;
        screenBroadcastReceiver = new ScreenBroadcastReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenBroadcastReceiver, screenFilter);
    }

    public void unregister() {
        // Relies on an earlier register call, since it removes the receiver created there.
        context.unregisterReceiver(screenBroadcastReceiver);
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    /**
     * Inner rather than static, so it reads the enclosing instance's current listener when each
     * broadcast arrives.
     */
    public class ScreenBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Logs every action at error level before dispatch; an action outside the three
            // handled ones is logged and then ignored.
            LogUtils.error("ScreenReceiver", "ScreenBroadcastReceiver onReceive() action: " + action);
            if (listener != null) {
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    listener.onUserPresent();
                }
            }
        }
    }
}
