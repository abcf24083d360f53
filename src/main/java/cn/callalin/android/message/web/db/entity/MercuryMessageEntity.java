package cn.callalin.android.message.web.db.entity;

import cn.callalin.android.core.db.IdEntity;

/**
 * One stored message (table t_mercury_message). extra is the message's JSON: title, content,
 * actionUrl, countKeys.
 */
public class MercuryMessageEntity extends IdEntity {
    private String itemId;
    private int groupType;
    private int showType;
    private String extra;
    private int unreadCount;
    private long postTime;
    private String userId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
