package cn.callalin.android.voyager.lib.business.search.item.presenter

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.search.presenter.SearchPoiHistoryPresenter

/**
 * 搜索-POI历史
 */
class SearchPoiHistoryViewModel(val historyData: SearchPoiHistoryPresenter.PoiHistoryData)
    : VygBaseItemViewModel(VygBaseItemViewModel.Type.SEARCH_POI_ITEM)
