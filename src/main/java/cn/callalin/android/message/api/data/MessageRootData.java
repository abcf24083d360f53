package cn.callalin.android.message.api.data;

import cn.callalin.android.message.web.db.entity.MercuryMessageEntity;

import java.util.List;

/**
 * One receive answer: the new messages, the cursor to send next time and the seconds to wait
 * before the next fetch.
 */
public class MessageRootData {
    private String cursor;
    private int sleepTime;
    private List<MercuryMessageEntity> itemList;

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public List<MercuryMessageEntity> getItemList() {
        return itemList;
    }

    public void setItemList(List<MercuryMessageEntity> itemList) {
        this.itemList = itemList;
    }
}
