/*
 * Shows a paginated list of search results for a keyword in one of three modes held in searchType:
 * 0 searches POIs within cityCode, 1 searches places only, and 2 (the default) puts a place gather
 * row on the first page ahead of POI results. The keyword comes from the arguments or from
 * onKeyword, which resets the mode and city and refreshes. Item presenter callbacks either pass a
 * selection to the host activity's SearchActionListener or change searchType and cityCode and call
 * refresh. requestData reads those fields on every load, and onPageLoaded turns loading more on or
 * off based on the first item of each page.
 */
package cn.callalin.android.voyager.lib.business.search.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel.Type
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.search.KeywordCallback
import cn.callalin.android.voyager.lib.business.search.SearchActionListener
import cn.callalin.android.voyager.lib.business.search.api.SearchApi
import cn.callalin.android.voyager.lib.business.search.item.presenter.PlaceGatherItem
import cn.callalin.android.voyager.lib.business.search.item.presenter.PlaceGatherPresenter
import cn.callalin.android.voyager.lib.business.search.item.presenter.PlaceItem
import cn.callalin.android.voyager.lib.business.search.item.presenter.PlaceItemPresenter
import cn.callalin.android.voyager.lib.business.search.item.presenter.PoiResultPresenter
import cn.callalin.android.voyager.lib.business.search.item.presenter.SearchPlaceGatherItemViewModel
import cn.callalin.android.voyager.lib.business.search.item.presenter.SearchPlaceItemViewModel
import cn.callalin.android.voyager.lib.business.search.item.ui.PoiResultItem
import cn.callalin.android.voyager.lib.business.search.item.viewmodel.SearchPoiResultViewModel
import cn.callalin.android.voyager.lib.business.search.model.CitySugInfo
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.business.search.presenter.PoiSearchPresenter
import cn.callalin.android.voyager.lib.util.DisplayUtils

/**
 * poi搜索结果列表
 */
class SearchResultListFragment : VygPaginationFragment<VygBaseItemViewModel>(), KeywordCallback {

    /**
     * Read by requestData on every load; null is sent as an empty string.
     */
    private var keyword: String? = null

    /**
     * Stays null unless the host activity implements SearchActionListener, and in that case
     * selections are dropped through the safe calls.
     */
    private var searchCallback: SearchActionListener? = null
    /**
     * Set only by onCitySelected; cleared by onKeyword and by a gather click.
     */
    private var cityCode: String = ""
    //!important 需要刷新searchType

    private val sourceSearchType: Int by lazy {
        val type = arguments?.getInt("key_search_type", 2) ?: 2
        if (type < 0 || type > 2) 2 else type
    }
    private var searchType: Int = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        keyword = arguments?.getString("key_keyword")

        // searchType is a separate copy, so drill-down switches from the callbacks can be undone
        // later.
        searchType = sourceSearchType

        if (activity is SearchActionListener) {
            searchCallback = activity as SearchActionListener
        }
    }

    /**
     * A new keyword drops any mode or city chosen by tapping items and reloads under the original
     * mode.
     */
    override fun onKeyword(it: String?) {
        keyword = it
        cityCode = ""
        searchType = sourceSearchType
        refresh()
    }

    override fun initView(view: View?) {
        super.initView(view)
        recyclerView.setPadding(0, DisplayUtils.dpToPx(10f), 0, 0)
    }

    override fun createAdapter(): BaseItemAdapter<*>? {
        return object : BaseItemAdapter<VygBaseItemViewModel>() {
            override fun createCustomPresenter(itemView: ItemView, viewType: Int): BaseItemPresenter<*, *>? {
                // viewType must be an ordinal of Type, because it is used directly as an index
                // into the enum values.
                val type = Type.values()[viewType]
                return when (type) {
                    Type.SEARCH_PLACE_ITEM -> PlaceItemPresenter(itemView as PlaceItem, object : PlaceCallback {
                        override fun onPlaceSelected(item: PlaceModel) {
                            searchCallback?.onPlaceSelected(item, true)
                        }

                        override fun onGatherClicked() {}
                    })
                    Type.SEARCH_PLACE_GATHER -> PlaceGatherPresenter(itemView as PlaceGatherItem, object : PlaceCallback {
                        override fun onPlaceSelected(item: PlaceModel) {
                            // The gather row forwards selections the same way single place rows
                            // do.
                            searchCallback?.onPlaceSelected(item, true)
                        }

                        override fun onGatherClicked() {
                            // switch to place-only search
                            searchType = 1
                            cityCode = ""
                            refresh()
                        }
                    })
                    Type.SEARCH_POI_ITEM -> PoiResultPresenter(itemView as PoiResultItem, object : PoiCallback {
                        override fun onPoiSelected(item: PoiAddress) {
                            searchCallback?.onPoiSelected(item, true)
                        }

                        override fun onCitySelected(item: CitySugInfo) {
                            // switch to poi-only search within the selected city
                            searchType = 0
                            // The city code is kept for later pages until the next keyword or
                            // gather click replaces it.
                            cityCode = item.cityCode
                            refresh()
                        }
                    })
                    else -> return null
                }
            }

            override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView? {
                val type = Type.values()[viewType]
                return when (type) {
                    Type.SEARCH_PLACE_ITEM -> PlaceItem(viewGroup)
                    Type.SEARCH_PLACE_GATHER -> PlaceGatherItem(viewGroup)
                    Type.SEARCH_POI_ITEM -> PoiResultItem(viewGroup)
                    else -> null
                }
            }
        }
    }

    /**
     * Only a non-empty page changes the load-more setting. If the first item is a city suggestion,
     * load-more is switched off. If it is a POI address, or the item is not a POI result at all
     * (such as the gather row that starts a mode 2 first page), load-more is switched on. A POI
     * result with any other address type leaves the setting unchanged.
     */
    override fun onPageLoaded(dataList: MutableList<VygBaseItemViewModel>?, info: PageModel?) {
        super.onPageLoaded(dataList, info)
        if (CollectionUtils.isNotEmpty(dataList)) {
            val model = dataList?.get(0)
            if (model is SearchPoiResultViewModel) {
                if (model.address is CitySugInfo) {
                    recyclerView.setLoadingMoreEnabled(false)
                } else if (model.address is PoiAddress) {
                    recyclerView.setLoadingMoreEnabled(true)
                }
            } else {
                recyclerView.setLoadingMoreEnabled(true)
            }
        }
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(info: PageModel): List<VygBaseItemViewModel>? {
        val keyword = this.keyword ?: ""
        val resultList = ArrayList<VygBaseItemViewModel>()
        when (searchType) {
            // poi only
            0 -> {
                // The POI search already returns view models, so they are added as they are, using
                // the page number from info.
                val result = PoiSearchPresenter().searchPois(activity!!, keyword, cityCode, info.page)
                result?.let { resultList.addAll(it) }
            }
            // places only
            1 -> {
                // Each place is wrapped in its own row view model.
                val searchPlaces = SearchApi().searchPlaces(info, keyword)
                searchPlaces?.forEach {
                    resultList.add(SearchPlaceItemViewModel(it))
                }
            }
            else -> {
                //!Important 只有综合才会请求第一页
                if (info.isFirstPage) {
                    // In mode 2, places are fetched only for the first page, and the whole list
                    // becomes a single gather row ahead of the POIs, so later pages hold POIs
                    // only. A null result leaves out the row, while an empty list still adds it.
                    val searchPlaces = SearchApi().searchPlaces(info, keyword)
                    if (searchPlaces != null) {
                        resultList.add(SearchPlaceGatherItemViewModel(searchPlaces))
                    }
                }
                val result = PoiSearchPresenter().searchPois(activity!!, keyword, cityCode, info.page)
                result?.let { resultList.addAll(it) }
            }
        }
        // Never null; the list is empty when every search yields nothing.
        return resultList
    }

    //!Important: fragment not support pull.
    override fun isPullRefreshEnabled(): Boolean {
        // Reloads happen only through refresh(), which is triggered by a new keyword or an item
        // callback.
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        // Starts enabled; onPageLoaded may turn it off for a page of city suggestions.
        return true
    }

    override fun getStatName(): String {
        return "POI搜索内容页"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shared by the place item and gather presenters; the place item ignores onGatherClicked.
     */
    interface PlaceCallback {
        fun onPlaceSelected(item: PlaceModel)

        fun onGatherClicked()
    }

    /**
     * onCitySelected narrows the following loads to the chosen city's POIs.
     */
    interface PoiCallback {
        fun onPoiSelected(item: PoiAddress)

        fun onCitySelected(item: CitySugInfo)
    }

    companion object

}
