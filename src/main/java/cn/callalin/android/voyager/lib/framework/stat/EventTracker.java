/*
 * Sends analytics events through StatUtils under the module name "voyager". Positional string
 * parameters become a map nested under the module name, the send runs on one background thread in
 * submission order, and in debuggable builds with debugEnabled set the event is also logged and
 * shown as a toast. trackAsync hands tracking to an EventGuard ticket.
 */
package cn.callalin.android.voyager.lib.framework.stat;

import android.text.TextUtils;
import android.widget.Toast;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.event.EventGuard;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class EventTracker {
    private static final String TAG = EventTracker.class.getSimpleName();
    /**
     * Has effect only together with CallalinConfig.isDebuggable(); both must hold before the debug
     * toast appears.
     */
    public static boolean debugEnabled = false;

    /**
     * One worker thread, so stat calls leave the caller's thread and run one at a time in the
     * order events were sent.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static Map<String, Long> lastSentTimes = new HashMap<String, Long>();

    private static String moduleName = "voyager";

    /**
     * 发个事件，不阻塞线程。
     */
    public static void track(String eventId, String... params) {
        // Plain events carry duration 0.
        track(eventId, 0, params);
    }

    public static void track(String eventId, long duration, String... params) {
        // A null or empty params array sends a null map rather than one holding only the id.
        if (params != null && params.length > 0) {
            send(eventId, buildParams(eventId, params), duration);
        } else {
            send(eventId, null, duration);
        }
    }

    public static void trackAsync(final String eventId, final String... params) {
        // Tracking happens only inside the ticket's execute; when obtain returns null the event is
        // dropped.
        EventGuard.Ticket handle = EventGuard.Ticket.obtain(CallalinConfig.getContext(), eventId);
        if (handle != null) {
            handle.execute(new Runnable() {
                @Override
                public void run() {
                    track(eventId, params);
                }
            });
        }
    }

    private static void send(final String eventId, final Map<String, Object> params, final long duration) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //  使用Mucang的统计方法
                StatUtils.onEventWithParams(moduleName, eventId, params, duration);
            }
        });

        if (debugEnabled && CallalinConfig.isDebuggable() && StringUtils.isNotEmpty(eventId)) {
            // The debug text is built on the ToastUtils.post thread from the same map handed to
            // the stat call.
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    StringBuilder builder = new StringBuilder();
                    builder.append(eventId);
                    if (params != null) {
                        for (Map.Entry<String, Object> entry : params.entrySet()) {
                            // The map printed is the outer one, so its single line shows the
                            // module name with the whole inner map.
                            builder.append("-" + entry.getKey() + "=" + entry.getValue() + "\n");
                        }
                    }
                    LogUtils.debug(TAG, builder.toString());
                    Toast.makeText(CallalinConfig.getContext(),
                            builder.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private static Map<String, Object> buildParams(String eventId, String[] params) {
        Map<String, Object> result = new HashMap<String, Object>();
        Map<String, Object> inner = new HashMap<String, Object>();
        inner.put("id", eventId);
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                // Keys follow the argument position, and empty values are skipped without
                // renumbering: ("a", "", "c") gives key1=a and key3=c, plus id.
                String key = "key" + (i + 1);
                String value = params[i];
                if (!TextUtils.isEmpty(value)) {
                    inner.put(key, value);
                }
            }
        }
        // Result shape: {voyager: {id: eventId, key1: ..., ...}}.
        result.put(moduleName, inner);
        return result;
    }

}
