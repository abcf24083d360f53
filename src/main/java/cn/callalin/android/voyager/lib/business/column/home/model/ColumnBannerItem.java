/*
 * Holds one featured banner entry for the column home page, adding an optional video address to
 * the feed section fields it inherits.
 */
package cn.callalin.android.voyager.lib.business.column.home.model;

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

/**
 * 精选的图片
 */
@Metadata
public final class ColumnBannerItem extends FeedSection {

    /**
     * 如果是视频，则表示视频地址
     */
    @Nullable
    private String videoUrl;

    /**
     * Returns null until setVideoUrl stores a value.
     */
    @Nullable
    public final String getVideoUrl() {
        return videoUrl;
    }

    public final void setVideoUrl(@Nullable String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
