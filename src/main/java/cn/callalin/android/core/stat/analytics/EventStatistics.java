package cn.callalin.android.core.stat.analytics;

import android.content.Context;

import cn.callalin.android.core.utils.LogUtils;

/**
 * Stand-in for the third-party analytics SDK that events and page views also went to (not
 * served here): each call is written to the log. Oort keeps the app's own record.
 */
public class EventStatistics {

    private static final String TAG = "EventStatistics";

    public static void onEvent(Context context, String tag, String event) {
        LogUtils.debug(TAG, tag + ": " + event);
    }

    public static void onEventWithDuration(Context context, String tag, String event, long duration) {
        LogUtils.debug(TAG, tag + ": " + event + " (" + duration + ")");
    }

    public static void onPageStart(Context context, String pageName) {
        LogUtils.debug(TAG, "page start: " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        LogUtils.debug(TAG, "page end: " + pageName);
    }
}
