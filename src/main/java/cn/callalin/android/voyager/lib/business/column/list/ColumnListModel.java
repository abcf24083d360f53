/*
 * One entry of the column list, adding a numeric video id to the inherited feed section fields.
 */
package cn.callalin.android.voyager.lib.business.column.list;

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection;

import kotlin.Metadata;

/**
 * 栏目列表的某一项数据
 */
@Metadata
public final class ColumnListModel extends FeedSection {

    /**
     * Defaults to 0 until set.
     */
    private long videoId;

    public final long getVideoId() {
        return videoId;
    }

    public final void setVideoId(long videoId) {
        this.videoId = videoId;
    }
}
