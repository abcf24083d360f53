/*
 * Serializable holder for a banner card's navigation protocol string, title and list of FeedItem
 * entries, each with a plain getter and setter. Every field starts null and may stay null, so
 * readers must check before use. setItemList stores the given list reference as-is, so later
 * changes to that list show through here.
 */
package cn.callalin.android.voyager.lib.business.route.list.item.viewmodel;

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * @卡片：banner的路线视图
 */
public final class FashionRoute implements Serializable {

    @Nullable
    private String navProtocol;

    @Nullable
    private String title;

    @Nullable
    private List<FeedItem> itemList;

    @Nullable
    public final String getNavProtocol() {
        return navProtocol;
    }

    public final void setNavProtocol(@Nullable String navProtocol) {
        this.navProtocol = navProtocol;
    }

    @Nullable
    public final String getTitle() {
        return title;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public final List<FeedItem> getItemList() {
        return itemList;
    }

    public final void setItemList(@Nullable List<FeedItem> itemList) {
        this.itemList = itemList;
    }
}
