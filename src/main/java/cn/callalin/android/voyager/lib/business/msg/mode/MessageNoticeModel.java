package cn.callalin.android.voyager.lib.business.msg.mode;

import java.io.Serializable;

/**
 * One system notice of the message page: cover image, title, time and the page it opens.
 */
public final class MessageNoticeModel implements Serializable {
    private String cover;
    private String title;
    private long createTime;
    private String navProtocol;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getNavProtocol() {
        return navProtocol;
    }

    public void setNavProtocol(String navProtocol) {
        this.navProtocol = navProtocol;
    }
}
