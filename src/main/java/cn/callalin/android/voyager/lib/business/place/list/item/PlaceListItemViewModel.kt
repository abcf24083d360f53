/*
 * Carries one place for a place-list row, tagged with the PLACE_LIST_ITEM type, plus a flag for
 * the row's bottom divider.
 */
package cn.callalin.android.voyager.lib.business.place.list.item

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel

/**
 * 驿站列表条目的数据
 */
class PlaceListItemViewModel(val place: PlaceModel): VygBaseItemViewModel(VygBaseItemViewModel.Type.PLACE_LIST_ITEM) {

    /**
     * Defaults to true; the presenter shows the divider when true and sets it to GONE when false.
     */
    var showBottomDiver: Boolean = true

}
