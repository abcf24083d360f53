/*
 * An item model with no data of its own; its constructor fixes its type to ROUTE_NO_POINT.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.model;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

import kotlin.Metadata;

@Metadata
public final class RouteNoPointViewModel extends VygBaseItemViewModel {

    public RouteNoPointViewModel() {
        super(Type.ROUTE_NO_POINT);
    }
}
