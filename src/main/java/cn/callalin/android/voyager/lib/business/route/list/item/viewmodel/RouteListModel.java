/*
 * Serializable container pairing a list of VygRoute items with an optional FashionRoute banner.
 * Both fields start null, and the setters keep the passed references as-is, so a caller who
 * mutates the list afterwards also changes this model's contents.
 */
package cn.callalin.android.voyager.lib.business.route.list.item.viewmodel;

import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RouteListModel implements Serializable {

    @Nullable
    private List<VygRoute> itemList;

    @Nullable
    private FashionRoute fashionBanner;

    @Nullable
    public final List<VygRoute> getItemList() {
        return itemList;
    }

    public final void setItemList(@Nullable List<VygRoute> itemList) {
        this.itemList = itemList;
    }

    @Nullable
    public final FashionRoute getFashionBanner() {
        return fashionBanner;
    }

    public final void setFashionBanner(@Nullable FashionRoute fashionBanner) {
        this.fashionBanner = fashionBanner;
    }
}
