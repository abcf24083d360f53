package cn.callalin.android.core.stat.report;

import android.content.Context;

import cn.callalin.android.core.stat.analytics.EventStatistics;

/** Reports one of core's own events. */
public class StatReporter {

    public static void onEvent(Context context, String tag, String event) {
        EventStatistics.onEvent(context, tag, event);
    }
}
