/*
 * Carries the data for the column home page: a background image address, the featured banner list
 * and the category list, on top of the inherited feed section fields.
 */
package cn.callalin.android.voyager.lib.business.column.home.model;

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection;

import java.util.List;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

/**
 * 栏目首页的对象
 */
@Metadata
public final class ColumnHomeData extends FeedSection {

    /**
     * 背景图片
     */
    @Nullable
    private String background;

    /**
     * 首页精选
     */
    @Nullable
    private List<ColumnBannerItem> banners;

    /**
     * 栏目列表
     */
    @Nullable
    private List<ColumnCategory> categories;

    @Nullable
    public final String getBackground() {
        return background;
    }

    public final void setBackground(@Nullable String background) {
        this.background = background;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes through it are
     * seen here; null until set.
     */
    @Nullable
    public final List<ColumnBannerItem> getBanners() {
        return banners;
    }

    public final void setBanners(@Nullable List<ColumnBannerItem> banners) {
        this.banners = banners;
    }

    /**
     * Null until setCategories is called, so callers must handle a missing list as well as an
     * empty one.
     */
    @Nullable
    public final List<ColumnCategory> getCategories() {
        return categories;
    }

    public final void setCategories(@Nullable List<ColumnCategory> categories) {
        this.categories = categories;
    }
}
