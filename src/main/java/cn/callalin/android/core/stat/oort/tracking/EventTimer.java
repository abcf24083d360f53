/*
 * Measures how long events last. start records the current time and properties under the key
 * "group_event". end removes that entry, replaces its start time with the elapsed milliseconds and
 * merges in the end properties. The map is static and touched only inside synchronized methods.
 */
package cn.callalin.android.core.stat.oort.tracking;

import cn.callalin.android.core.utils.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class EventTimer {

    public static synchronized void start(String group, String event, Map<String, Object> properties) {
        String key = buildKey(group, event);
        TimedEvent timedEvent = new TimedEvent(System.currentTimeMillis(), properties);
        // Calling start again for the same key replaces the pending entry, which restarts the
        // timer.
        pending.put(key, timedEvent);
    }

    public static synchronized TimedEvent end(String group, String event, Map<String, Object> properties) {
        final TimedEvent event1 = pending.remove(buildKey(group, event));
        // An end without a matching start returns a duration of 0 with null properties.
        if (event1 == null) {
            return new TimedEvent(0, null);
        } else {
            // The startTime field is reused to hold the duration: started at 1000 and ended at
            // 1750 gives 750.
            event1.setStartTime(System.currentTimeMillis() - event1.getStartTime());
            return mergeProperties(event1, properties);
        }
    }

    private static String buildKey(String group, String event) {
        // Names that contain underscores can collide: ("a_b", "c") and ("a", "b_c") both give
        // "a_b_c".
        return group + "_" + event;
    }

    /**
     * If the start had no properties, the end map object itself becomes the event's map. Otherwise
     * the end entries are written into the start map in place, overwriting keys that are already
     * there.
     */
    private static TimedEvent mergeProperties(TimedEvent event, Map<String, Object> properties) {
        if (!CollectionUtils.isEmpty(properties)) {
            if (CollectionUtils.isEmpty(event.getProperties())) {
                event.setProperties(properties);
            } else {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    if (entry == null) continue;
                    event.getProperties().put(entry.getKey(), entry.getValue());
                }
            }
        }
        return event;
    }


    /**
     * A plain HashMap shared by all callers; every access happens in the synchronized static
     * methods.
     */
    private static Map<String, TimedEvent> pending = new HashMap<>();

    public static class TimedEvent {
        private long startTime;
        private Map<String, Object> properties;

        public TimedEvent(long startTime, Map<String, Object> properties) {
            this.startTime = startTime;
            this.properties = properties;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public Map<String, Object> getProperties() {
            return properties;
        }

        public void setProperties(Map<String, Object> properties) {
            this.properties = properties;
        }
    }
}
