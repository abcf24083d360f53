package cn.callalin.android.message.statistics;

import cn.callalin.android.core.utils.StatUtils;

import java.util.List;

/**
 * Statistics events of the message centre.
 */
public class MessageStatistics {

    public static void logClick(String name) {
        StatUtils.onEvent("message", name);
    }

    /**
     * Reports an event that a message names, with its count keys appended.
     */
    public static void report(String event, String[] keys) {
        StringBuilder sb = new StringBuilder(event);
        if (keys != null) {
            for (String key : keys) {
                sb.append('-').append(key);
            }
        }
        StatUtils.onEvent("message", sb.toString());
    }

    /**
     * Joins with commas: [1, 2] gives "1,2".
     */
    public static String join(List<Integer> values) {
        StringBuilder sb = new StringBuilder();
        for (Integer value : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
