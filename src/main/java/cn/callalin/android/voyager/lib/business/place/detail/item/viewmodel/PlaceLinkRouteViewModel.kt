/*
 * Pairs a place detail model with a pager position for the item typed PLACE_DETAIL_LINK_ROUTE;
 * both fields can be reassigned.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailModel

class PlaceLinkRouteViewModel(
        var placeDetailModel: PlaceDetailModel,
        var pagerPosition: Int = -1) : VygBaseItemViewModel(Type.PLACE_DETAIL_LINK_ROUTE) {

}
