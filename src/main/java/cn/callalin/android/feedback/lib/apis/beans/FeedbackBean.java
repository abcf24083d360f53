package cn.callalin.android.feedback.lib.apis.beans;

import cn.callalin.android.feedback.lib.feedbackdetail.model.ReplyBean;
import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.List;

/**
 * One feedback of the user's list, with its latest replies.
 */
public class FeedbackBean implements BaseModel {
    private long id;
    private String application;
    private String category;
    private String content;
    private String contact;
    private long dataId;
    private long createTime;
    private boolean adminReplyStatus;
    private List<ReplyBean> replyList;
    private boolean last;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isAdminReplyStatus() {
        return adminReplyStatus;
    }

    public void setAdminReplyStatus(boolean adminReplyStatus) {
        this.adminReplyStatus = adminReplyStatus;
    }

    public List<ReplyBean> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<ReplyBean> replyList) {
        this.replyList = replyList;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
