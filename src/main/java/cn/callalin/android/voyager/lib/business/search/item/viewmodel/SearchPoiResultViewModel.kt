/*
 * Item model for one point-of-interest search result, holding the PoiAddress that the row
 * displays.
 */
package cn.callalin.android.voyager.lib.business.search.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress

class SearchPoiResultViewModel(val address: PoiAddress) : VygBaseItemViewModel(VygBaseItemViewModel.Type.SEARCH_POI_ITEM) {
}
