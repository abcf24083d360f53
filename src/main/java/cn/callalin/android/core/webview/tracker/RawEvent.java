/*
 * Immutable record of one page event: the URL, which Event it was and its start time in
 * milliseconds, read by EventQueue when it builds tracks.
 */
package cn.callalin.android.core.webview.tracker;

public class RawEvent {
    private String url;
    private Event event;
    private long startMs;

    public RawEvent(String url, Event event, long startMs) {
        this.url = url;
        this.event = event;
        this.startMs = startMs;
    }

    public String getUrl() {
        return url;
    }

    public Event getEvent() {
        return event;
    }

    public long getStartMs() {
        return startMs;
    }
}
