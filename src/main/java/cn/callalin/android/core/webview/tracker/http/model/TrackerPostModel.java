package cn.callalin.android.core.webview.tracker.http.model;

import java.util.List;

/** The tracks sent in one report. */
public class TrackerPostModel {

    private List<Track> data;

    public List<Track> getData() {
        return data;
    }

    public void setData(List<Track> data) {
        this.data = data;
    }
}
