package cn.callalin.android.core.stat.oort.model;

/** One event as it is sent to the log receiver (JSON fields group, event, properties, time, duration). */
public class LogEventSendModel {

    private final String group;
    private final String event;
    private final String properties;
    private final long time;
    private final long duration;

    public LogEventSendModel(String group, String event, String properties, long time, long duration) {
        this.group = group;
        this.event = event;
        this.properties = properties;
        this.time = time;
        this.duration = duration;
    }

    public String getGroup() {
        return group;
    }

    public String getEvent() {
        return event;
    }

    public String getProperties() {
        return properties;
    }

    public long getTime() {
        return time;
    }

    public long getDuration() {
        return duration;
    }
}
