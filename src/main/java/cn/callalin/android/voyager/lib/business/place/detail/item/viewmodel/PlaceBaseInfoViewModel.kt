/*
 * Wraps a PlaceDetailModel as a list item typed PLACE_DETAIL_BASE_INFO; the model reference can be
 * replaced after construction.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailModel

class PlaceBaseInfoViewModel(var placeDetailModel: PlaceDetailModel) : VygBaseItemViewModel(Type.PLACE_DETAIL_BASE_INFO) {
}
