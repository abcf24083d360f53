package cn.callalin.android.feedback.lib.feedbackdetail.model;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * One row of the detail list. type 0: the feedback's text, 1: a photo, 2: a reply, 3: a divider.
 */
public class FeedbackDetailContentModel implements BaseModel {
    private final int type;
    private String name;
    private String text;
    private String imageUrl;
    private long time;

    public FeedbackDetailContentModel(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public FeedbackDetailContentModel setName(String name) {
        this.name = name;
        return this;
    }

    public String getText() {
        return text;
    }

    public FeedbackDetailContentModel setText(String text) {
        this.text = text;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public FeedbackDetailContentModel setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public long getTime() {
        return time;
    }

    public FeedbackDetailContentModel setTime(long time) {
        this.time = time;
        return this;
    }
}
