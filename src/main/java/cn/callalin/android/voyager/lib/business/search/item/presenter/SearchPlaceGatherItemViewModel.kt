package cn.callalin.android.voyager.lib.business.search.item.presenter

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel

/**
 * 搜索结果-地点集合
 */
class SearchPlaceGatherItemViewModel(val placeList: MutableList<PlaceModel>)
    : VygBaseItemViewModel(VygBaseItemViewModel.Type.SEARCH_PLACE_GATHER)
