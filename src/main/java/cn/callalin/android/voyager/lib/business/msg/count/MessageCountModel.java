/*
 * Serializable, mutable holder for four int message counters with a plain getter and setter each.
 * Every counter starts at zero until it is set.
 */
package cn.callalin.android.voyager.lib.business.msg.count;

import java.io.Serializable;

import kotlin.Metadata;

@Metadata
public final class MessageCountModel implements Serializable {
    private int likeMsgCnt;
    private int commentMsgCnt;
    private int noticeMsgCnt;
    private int tmlCnt;

    public final int getLikeMsgCnt() {
        return likeMsgCnt;
    }

    public final void setLikeMsgCnt(int likeMsgCnt) {
        this.likeMsgCnt = likeMsgCnt;
    }

    public final int getCommentMsgCnt() {
        return commentMsgCnt;
    }

    public final void setCommentMsgCnt(int commentMsgCnt) {
        this.commentMsgCnt = commentMsgCnt;
    }

    public final int getNoticeMsgCnt() {
        return noticeMsgCnt;
    }

    public final void setNoticeMsgCnt(int noticeMsgCnt) {
        this.noticeMsgCnt = noticeMsgCnt;
    }

    public final int getTmlCnt() {
        return tmlCnt;
    }

    public final void setTmlCnt(int tmlCnt) {
        this.tmlCnt = tmlCnt;
    }

    /**
     * Sums only the like, comment and notice counts and leaves tmlCnt out, so counts of 2, 3, 1
     * and 5 give 6. The int sum wraps on overflow.
     */
    public final int getTotal() {
        return likeMsgCnt + commentMsgCnt + noticeMsgCnt;
    }
}
