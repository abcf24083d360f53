package cn.callalin.android.feedback.lib.feedbackdetail.model;

/**
 * A feedback as the detail page shows it: its text, time and photos (the JSON list that was
 * posted).
 */
public class FeedbackDetailModel {
    private long id;
    private String content;
    private String images;
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
