/*
 * Item view model that fixes its type to Type.FASHION_ROUTE through the base constructor. It wraps
 * one FashionRoute, which cannot be replaced after construction, and holds a separately mutable
 * selected-city string. Either of these may be null.
 */
package cn.callalin.android.voyager.lib.business.route.list.item.viewmodel;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

import org.jetbrains.annotations.Nullable;

/**
 * @视图：banner的视图
 */
public final class FashionRouteViewModel extends VygBaseItemViewModel {

    @Nullable
    private final FashionRoute fashionRoute;

    @Nullable
    private String selectCity;

    public FashionRouteViewModel(@Nullable FashionRoute fashionRoute) {
        super(Type.FASHION_ROUTE);
        this.fashionRoute = fashionRoute;
    }

    @Nullable
    public final FashionRoute getFashionRoute() {
        return fashionRoute;
    }

    @Nullable
    public final String getSelectCity() {
        return selectCity;
    }

    public final void setSelectCity(@Nullable String selectCity) {
        this.selectCity = selectCity;
    }
}
