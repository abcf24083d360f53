/*
 * Exposes a read-only PlaceDetailModel reference as the place detail list item typed
 * PLACE_DETAIL_TITLE.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailModel

class PlaceTiltleViewModel(val placeModel: PlaceDetailModel) : VygBaseItemViewModel(Type.PLACE_DETAIL_TITLE) {
}
