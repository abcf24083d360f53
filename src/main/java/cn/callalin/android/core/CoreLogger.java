package cn.callalin.android.core;

import cn.callalin.android.core.stat.oort.bridge.OortBridgeUtils;
import cn.callalin.android.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/** Core's log lines and the events that web pages report (sent to oort under tag "core"). */
public class CoreLogger {

    private static final String TAG = "core";

    public static void log(String message) {
        LogUtils.debug(TAG, message);
    }

    public static void logEvent(String eventId, String eventName) {
        logEvent(eventId, eventName, null);
    }

    public static void logEvent(String eventId, String eventName, Map<String, Object> params) {
        Map<String, Object> properties = params != null ? new HashMap<>(params) : new HashMap<String, Object>();
        properties.put("eventId", eventId);
        OortBridgeUtils.onEvent(TAG, eventName, properties, -1L);
    }

    /** A timed event: its value is the time in milliseconds. */
    public static void logEvent(String eventId, String eventName, long value) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("eventId", eventId);
        OortBridgeUtils.onEvent(TAG, eventName, properties, value);
    }

    /** Share words a page handed over. */
    public static void saveData(String data) {
        logData("分享数据", data);
    }

    public static void logRequest(String data) {
        logData("电话请求", data);
    }

    public static void logConfirm(String data) {
        logData("电话确认", data);
    }

    public static void logCancel(String data) {
        logData("电话取消", data);
    }

    private static void logData(String event, String data) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("data", data);
        OortBridgeUtils.onEvent(TAG, event, properties, -1L);
    }
}
