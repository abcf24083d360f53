package cn.callalin.android.voyager.lib.business.ucenter.medal;

import java.io.Serializable;

/**
 * How the user earned a medal: the text shown for it and when (milliseconds). No challenger, or an
 * empty title, means not earned yet.
 */
public class Challenger implements Serializable {
    private String title;
    private long time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
