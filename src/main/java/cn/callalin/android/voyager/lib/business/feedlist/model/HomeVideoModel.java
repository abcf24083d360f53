/*
 * Serializable holder for a home video block: an optional template entrance item and an optional
 * list of items. Both are nullable and are read and written through plain getters and setters.
 */
package cn.callalin.android.voyager.lib.business.feedlist.model;

import java.io.Serializable;
import java.util.List;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class HomeVideoModel implements Serializable {
    @Nullable
    private FeedItem templateEntrance;
    @Nullable
    private List<? extends FeedItem> itemList;

    @Nullable
    public final FeedItem getTemplateEntrance() {
        return templateEntrance;
    }

    public final void setTemplateEntrance(@Nullable FeedItem templateEntrance) {
        this.templateEntrance = templateEntrance;
    }

    @Nullable
    public final List<FeedItem> getItemList() {
        // Returns the stored list itself, cast from its wildcard type; it is null until
        // setItemList supplies one.
        return (List<FeedItem>) itemList;
    }

    public final void setItemList(@Nullable List<? extends FeedItem> itemList) {
        this.itemList = itemList;
    }
}
