package cn.callalin.android.message.web.data;

/**
 * The extra JSON of a chat (show type 100) message.
 */
public class IMExtraJsonData {
    private String avatarUrl;
    private String title;
    private String messageId;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
