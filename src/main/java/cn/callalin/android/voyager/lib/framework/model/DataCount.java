/*
 * Wraps an optional Count record of per-item tallies. Getters read the record and report 0 while
 * it is null. The add methods create the record on first write, then apply a signed delta that is
 * clamped at zero. Only four of the six tallies have add methods, so mCnt and vCnt are read-only
 * here.
 */
package cn.callalin.android.voyager.lib.framework.model;

import java.io.Serializable;

public class DataCount implements Serializable {
    public Count count;

    /**
     * Each of the six getters returns 0 when count is null, so callers need no null check.
     */
    public int getCommentCnt() {
        return this.count == null ? 0 : this.count.commentCnt;
    }

    public int getLikeCnt() {
        return this.count == null ? 0 : this.count.likeCnt;
    }

    public int getReadCnt() {
        return this.count == null ? 0 : this.count.readCnt;
    }

    public int getShareCnt() {
        return this.count == null ? 0 : this.count.shareCnt;
    }

    public int getMCnt() {
        return this.count == null ? 0 : this.count.mCnt;
    }

    public int getVCnt() {
        return this.count == null ? 0 : this.count.vCnt;
    }

    /**
     * A negative delta lowers the tally, but the result is clamped at 0: a count of 2 plus a delta
     * of -5 gives 0, not -3. The other three add methods follow the same pattern.
     */
    public void addCommentCnt(int delta) {
        checkNull();
        this.count.commentCnt += delta;
        if (this.count.commentCnt < 0) {
            this.count.commentCnt = 0;
        }
    }

    public void addLikeCnt(int delta) {
        checkNull();
        this.count.likeCnt += delta;
        if (this.count.likeCnt < 0) {
            this.count.likeCnt = 0;
        }
    }

    public void addReadCnt(int delta) {
        checkNull();
        this.count.readCnt += delta;
        if (this.count.readCnt < 0) {
            this.count.readCnt = 0;
        }
    }

    public void addShareCnt(int delta) {
        checkNull();
        this.count.shareCnt += delta;
        if (this.count.shareCnt < 0) {
            this.count.shareCnt = 0;
        }
    }

    /**
     * Creates the Count holder lazily so each add method can write into it; all its tallies start
     * at 0.
     */
    private void checkNull() {
        if (this.count == null) {
            this.count = new Count();
        }
    }

    public static class Count implements Serializable {
        public int commentCnt;
        public int likeCnt;
        public int mCnt;
        public int readCnt;
        public int shareCnt;
        public int vCnt;
    }
}
