package cn.callalin.android.core.stat.collector;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Counts the events of this run, by tag and event. */
public class StatCollector {

    private static final Map<String, Integer> counts = new LinkedHashMap<>();

    public static synchronized void recordEvent(Context context, String tag, String event) {
        String key = tag + "/" + event;
        Integer count = counts.get(key);
        counts.put(key, count == null ? 1 : count + 1);
    }
}
