/*
 * Shows the stored POI search history as a list under a header of shortcuts: clear history,
 * coordinate search, my location, collected places and saved points. Choices are passed on to the
 * host activity's SearchActionListener. requestData reads the history from
 * SearchPoiHistoryPresenter, wraps each entry in a SearchPoiHistoryViewModel and shows or hides
 * the clear button; onPoiPicked and onPlacePicked write back to the same store. Coordinates from
 * the location service, collections or saved points go through reverseGeocode, which turns them
 * into a PoiAddress before handing it on. Header clicks are wired in createHeaderView, and row
 * clicks through RecyclerViewClickBinder, bound in initView and unbound in onDestroyView.
 */
package cn.callalin.android.voyager.lib.business.search.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.ucenter.collection.LocationCollectionFragment
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.search.SearchActionListener
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.business.search.fragment.mypoint.MyPointListFragment
import cn.callalin.android.voyager.lib.business.search.item.presenter.PoiHistoryPresenter
import cn.callalin.android.voyager.lib.business.search.item.presenter.SearchPoiHistoryViewModel
import cn.callalin.android.voyager.lib.business.search.item.ui.HistoryItem
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.business.search.presenter.SearchPoiHistoryPresenter
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter
import cn.callalin.android.voyager.lib.framework.model.VygLoc
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.route.RecyclerViewClickBinder
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import kotlinx.android.synthetic.main.vyg__search_poi_extra_head.*
import java.io.Serializable

class SearchHistoryFragment : VygPaginationFragment<VygBaseItemViewModel>(), View.OnClickListener, RecyclerViewClickBinder.ItemClickListener {
    /**
     * Set only in createHeaderView; until then it is null and updateEmptyState changes nothing
     * because of the `?.`.
     */
    private var historyClearView: View? = null
    /**
     * Stays null unless the activity implements SearchActionListener; every use goes through `?.`,
     * so without it selections are dropped.
     */
    private var searchListener: SearchActionListener? = null
    /**
     * Read once, on first use. It falls back to true when there are no arguments or the key is
     * missing, and it picks the branch taken by the my-location shortcut.
     */
    private val searchCurrent: Boolean by lazy {
        arguments?.getBoolean("key_search_current_location", true) ?: true
    }

    /**
     * Only records the POI in the history store; the shown list changes the next time requestData
     * runs.
     */
    fun onPoiPicked(poi: PoiAddress) {
        SearchPoiHistoryPresenter.addPoi(poi)
    }

    fun onPlacePicked(placeModel: PlaceModel) {
        SearchPoiHistoryPresenter.addPlaceModel(placeModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            if (it is SearchActionListener) {
                searchListener = it
            }
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        // Row clicks reach onItemClick through this binding, which onDestroyView releases again
        // with unbind.
        RecyclerViewClickBinder.bind(recyclerView).setItemClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RecyclerViewClickBinder.unbind(recyclerView)
    }

    /**
     * The clear button is visible only when there is at least one entry; a null or empty list
     * hides it.
     */
    private fun updateEmptyState(list: List<VygBaseItemViewModel>?) {
        if (CollectionUtils.isNotEmpty(list)) {
            historyClearView?.visibility = View.VISIBLE
        } else {
            historyClearView?.visibility = View.GONE
        }
    }

    override fun createHeaderView(): View {
        // attachToRoot is false, so the header gets layout params from the list but is returned to
        // the caller rather than added here.
        val inflate = LayoutInflater.from(activity).inflate(R.layout.vyg__search_poi_extra_head, recyclerView, false)
        historyClearView = inflate.findViewById(R.id.historyClearTv)
        historyClearView?.setOnClickListener(this)
        inflate.findViewById<LinearLayout>(R.id.latLngSearchLayout)?.setOnClickListener(this)
        inflate.findViewById<LinearLayout>(R.id.myLocationLl)?.setOnClickListener(this)
        inflate.findViewById<LinearLayout>(R.id.starLocLl)?.setOnClickListener(this)
        inflate.findViewById<LinearLayout>(R.id.myPointLl)?.setOnClickListener(this)
        return inflate
    }

    /**
     * The clicked view is matched by identity against the header views; any other view falls
     * through to `else` and is ignored.
     */
    override fun onClick(v: View) {
        when (v) {
//            点击清空图标
            historyClearTv -> {
                // History is emptied both in the adapter and in the persistent store, so the next
                // requestData also returns an empty list.
                adapter.clearItems()
                //点击清除后隐藏本身
                historyClearTv?.visibility = View.GONE
                //清空搜索历史记录
                SearchPoiHistoryPresenter.clearHistory()
            }
            latLngSearchLayout -> {
                searchListener?.onClear()
            }
            myLocationLl -> {
                //点击跳转我的定位
                LoadingDialogManager(activity).show(object : LoadingDialogManager.Task {
                    override fun run() {
                        val location = LocationService.getInstance().getLocationQuick()
                        runIfAlive {
                            if (!isDestroyedOrDetached) {
                                location?.let {
                                    // When true, the fix is reverse geocoded into a full address.
                                    // When false, a bare PoiAddress with the raw coordinates and a
                                    // fixed name is passed on without geocoding.
                                    if (searchCurrent) {
                                        //当前定位地，直接逆地址解析
                                        reverseGeocode(it.lat, it.lng)
                                    } else {
                                        //非当前定位地，把这个点返回
                                        val poi = PoiAddress()
                                        poi.lat = it.lat
                                        poi.lng = it.lng
                                        poi.name = "我的位置"
                                        searchListener?.onPoiSelected(poi, false)
                                    }
                                } ?: ToastUtils.showToast("定位失败")
                            }
                        }
                    }
                }, "正在定位")
            }
            starLocLl -> {
                openCollectionPicker()
            }
            myPointLl -> {
                openSavedPointPicker()
            }
            else -> Unit
        }
    }

    private fun openCollectionPicker() {
        // A result counts only with RESULT_OK and request code 100. VygLoc and VygPoint
        // coordinates are reverse geocoded first, a PlaceModel is handed over directly, and any
        // other type is ignored.
        LocationCollectionFragment.launch(ActivityResultCallback { requestCode, resultCode, intent ->
            if (resultCode == Activity.RESULT_OK && requestCode == 100){
                if (intent.hasExtra("key_search_selected_collect_data")) {
                    val selectedData: Serializable? = intent.getSerializableExtra("key_search_selected_collect_data")
                    if (selectedData is VygLoc) {
                        //收藏的坐标点，先逆地址回来
                        reverseGeocode(selectedData.lat, selectedData.lng)
                    } else if (selectedData is VygPoint) {
                        //收藏的坐标点，先逆地址回来
                        reverseGeocode(selectedData.lat, selectedData.lng)
                    } else if (selectedData is PlaceModel) {
                        searchListener?.onPlaceSelected(selectedData, false)
                    }
                }
            }
        })
    }

    private fun openSavedPointPicker() {
        // A login is required first. After onLogin, the saved-point list opens 100 ms later, and
        // only if the fragment is still alive.
        AccountHelper.requireLogin("", object : AuthUserListenerAdapter() {
            override fun onLogin(user: AuthUser) {
                super.onLogin(user)
                runIfAliveDelayed({
                    MyPointListFragment.launch(ActivityResultCallback { requestCode, resultCode, intent ->
                        if (resultCode == Activity.RESULT_OK && requestCode == 100){
                            if (intent.hasExtra("key_search_selected_collect_data")) {
                                val selectedData: Serializable? = intent.getSerializableExtra("key_search_selected_collect_data")
                                // `as?` yields null for anything that is not a VygPoint, so other
                                // result types are ignored.
                                var savedPoint = selectedData as? VygPoint
                                if (savedPoint != null) {
                                    //坐标点，先逆地址回来
                                    reverseGeocode(savedPoint.lat, savedPoint.lng)
                                }

                            }
                        }
                    })
                }, 100)
            }
        })
    }

    /**
     * Shows the loading dialog and starts an asynchronous reverse-geocode request. The callback
     * does nothing once the fragment is destroyed or detached. Otherwise it dismisses the dialog
     * and converts the result. A converted address with an empty address text gets a fallback
     * label before onPoiSelected is called with false. A null conversion shows a failure toast.
     */
    fun reverseGeocode(lat: Double, lng: Double) {
        showLoadingDialog()
        // The helper takes longitude before latitude, so the order here is lng, lat.
        PoiSearchHelper.reverseGeocodeAsync(context!!, object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
                if (!isDestroyedOrDetached) {
                    dismissLoadingDialog()
                    val poiAddress = PoiSearchHelper.toPoiAddress(regeocodeResult, rCode)
                    if (poiAddress != null) {
                        if (StringUtils.isEmpty(poiAddress.address)) {
                            poiAddress.address = "未知位置"
                        }
                        searchListener?.onPoiSelected(poiAddress, false)
                    } else {
                        ToastUtils.showToast("解析经纬度地址失败")
                    }
                }
            }

            // Only reverse geocoding is requested here, so forward-geocoding results are ignored.
            override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) = Unit
        }, lng, lat, false)

    }

    override fun onItemClick(recyclerView: RecyclerView?, position: Int, v: View?) {
        // Adapter rows follow one leading row and the header views. With headerCount 1, position 2
        // gives index 0, the first history entry; clicks on header rows give a negative index and
        // are skipped.
        val index = position - 1 - headerCount// 减去首位及头部视图的数量
        if (index >= 0) {
            val value = adapter.getItem(index)
            if (value is SearchPoiHistoryViewModel) {
                // An entry holding a POI takes precedence over its PlaceModel. Both are passed
                // with true, unlike the false used by the header shortcuts.
                val poiAddress = value.historyData.poi
                if (poiAddress != null) {
                    searchListener?.onPoiSelected(poiAddress, true)
                } else {
                    val placeModel = value.historyData.placeModel
                    if (placeModel != null) {
                        searchListener?.onPlaceSelected(placeModel, true)
                    }
                }
            }
        }
    }

    /**
     * The page model is not used; the whole history is loaded at once. A null or empty history
     * yields an empty list, never null.
     */
    override fun requestData(model: PageModel?): List<VygBaseItemViewModel>? {
        val vygBaseItemViewModels = mutableListOf<VygBaseItemViewModel>()
        val poiHistoryList = SearchPoiHistoryPresenter.loadHistory()
        if (CollectionUtils.isNotEmpty(poiHistoryList)) {
            poiHistoryList?.forEach {
                vygBaseItemViewModels.add(SearchPoiHistoryViewModel(it))
            }
        }
        // The clear button is updated through runIfAlive, so the view is touched only while the
        // fragment is alive.
        runIfAlive { updateEmptyState(vygBaseItemViewModels) }
        return vygBaseItemViewModels
    }


    override fun getStatName(): String {
        return "POI搜索历史页"
    }

    /**
     * Both paging gestures are off, since requestData returns the whole history in one load.
     */
    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun createAdapter(): BaseItemAdapter<*>? {
        return SearchHistoryAdapter()
    }

    /**
     * The list stays visible even with no history, so the header shortcuts remain usable.
     */
    override fun showNoDataState() {
        recyclerView.visibility = View.VISIBLE
    }

    //  adapter and view
    class SearchHistoryAdapter : BaseItemAdapter<VygBaseItemViewModel>() {
        override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView {
            // Every row uses HistoryItem whatever the viewType; the presenter's cast below relies
            // on this.
            return HistoryItem(viewGroup)
        }

        override fun createCustomPresenter(view: ItemView, viewType: Int): BaseItemPresenter<*, *> {
            return PoiHistoryPresenter(view as HistoryItem)
        }
    }

    companion object {
        /**
         * The flag stored here is read lazily by searchCurrent; instances created without it
         * default to true.
         */
        fun newInstance(searchCurrentLocation: Boolean): SearchHistoryFragment {
            val historyFragment = SearchHistoryFragment()
            val bundle = Bundle()
            bundle.putBoolean("key_search_current_location", searchCurrentLocation)
            historyFragment.arguments = bundle
            return historyFragment
        }
    }
}
