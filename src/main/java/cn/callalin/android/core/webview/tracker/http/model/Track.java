package cn.callalin.android.core.webview.tracker.http.model;

import cn.callalin.android.core.webview.tracker.RawEvent;

/** One URL a web view passed through: 302 when it moved on, 200 when it finished, and the time it took. */
public class Track {

    private final String url;
    private final int code;
    private final long time;

    public Track(RawEvent event, int code, long time) {
        this.url = event.getUrl();
        this.code = code;
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public int getCode() {
        return code;
    }

    public long getTime() {
        return time;
    }
}
