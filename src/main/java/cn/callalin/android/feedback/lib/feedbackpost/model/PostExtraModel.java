package cn.callalin.android.feedback.lib.feedbackpost.model;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * What the post pages are opened with: the application and category the feedback is filed under,
 * the business data it is about, and, when it continues an earlier feedback, that feedback's id
 * and contact.
 */
public class PostExtraModel implements BaseModel, Serializable {
    private String application;
    private String category;
    private LinkedHashMap<String, String> categoryMap;
    private Long dataId = 0L;
    private String otherInfo;
    private boolean fromFeedbackList;
    private boolean continueFeedback;
    private Long feedbackId;
    private String contact;

    public String getApplication() {
        return application;
    }

    public PostExtraModel setApplication(String application) {
        this.application = application;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public PostExtraModel setCategory(String category) {
        this.category = category;
        return this;
    }

    public LinkedHashMap<String, String> getCategoryMap() {
        return categoryMap;
    }

    public PostExtraModel setCategoryMap(LinkedHashMap<String, String> categoryMap) {
        this.categoryMap = categoryMap;
        return this;
    }

    public Long getDataId() {
        return dataId;
    }

    public PostExtraModel setDataId(long dataId) {
        this.dataId = dataId;
        return this;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public PostExtraModel setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
        return this;
    }

    public boolean isFromFeedbackList() {
        return fromFeedbackList;
    }

    public PostExtraModel setFromFeedbackList(boolean fromFeedbackList) {
        this.fromFeedbackList = fromFeedbackList;
        return this;
    }

    public boolean isContinueFeedback() {
        return continueFeedback;
    }

    public PostExtraModel setContinueFeedback(boolean continueFeedback) {
        this.continueFeedback = continueFeedback;
        return this;
    }

    public Long getFeedbackId() {
        return feedbackId;
    }

    public PostExtraModel setFeedbackId(long feedbackId) {
        this.feedbackId = feedbackId;
        return this;
    }

    public String getContact() {
        return contact;
    }

    public PostExtraModel setContact(String contact) {
        this.contact = contact;
        return this;
    }
}
