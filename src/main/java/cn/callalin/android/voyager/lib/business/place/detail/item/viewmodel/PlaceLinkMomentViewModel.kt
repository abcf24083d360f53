/*
 * Holds an optional list of feed view models for the item typed PLACE_DETAIL_LINK_MOMENT; if no
 * list is passed it is null, not empty.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel

class PlaceLinkMomentViewModel(val momentViewModelList: List<FeedBaseViewModel>? = null) :
    VygBaseItemViewModel(Type.PLACE_DETAIL_LINK_MOMENT) {
}
