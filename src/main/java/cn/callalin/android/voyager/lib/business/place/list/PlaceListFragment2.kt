/*
 * Shows a paged list of places filtered by province and city codes. The codes live both in the
 * fragment arguments and in two fields. newInstance and updateCodes write the arguments, initView
 * copies them into the fields, and requestData reads the fields for each page. Pages after the
 * first drop places already held by the adapter. The adapter gives every row a place list item
 * view and its presenter.
 */
package cn.callalin.android.voyager.lib.business.place.list

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.place.list.item.PlaceListItemPresenter
import cn.callalin.android.voyager.lib.business.place.list.item.PlaceListItemView
import cn.callalin.android.voyager.lib.business.place.list.item.PlaceListItemViewModel
import cn.callalin.android.voyager.lib.business.search.SearchLauncher
import kotlinx.android.synthetic.main.vyg__place_list_mode_fragment.*

/**
 * 地点列表
 */
class PlaceListFragment2 : VygPaginationFragment<VygBaseItemViewModel>() {

    // Null means no filter on that level; the value is passed straight to fetchPage.
    private var provinceCode: String? = null
    private var cityCode: String? = null

    companion object PlaceListFragmentFactory {

        fun newInstance(cityCode: String?, provinceCode: String?): PlaceListFragment2 {
            return PlaceListFragment2().apply {
                arguments = Bundle().apply {
                    putString("key.cityCode", cityCode)
                    putString("key.provinceCode", provinceCode)
                }
            }
        }
    }

    // The fields are set before refresh(), so any request it starts already sees the new codes.
    // The arguments are updated too, so a later initView reads the same values. If the fragment
    // has no arguments, that step is skipped.
    fun updateCodes(cityCode: String?, provinceCode: String?){
        this.provinceCode = provinceCode
        this.cityCode = cityCode
        arguments?.apply {
            putString("key.cityCode", cityCode)
            putString("key.provinceCode", provinceCode)
        }
        refresh()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__place_list_mode_fragment
    }

    override fun initView(view: View?) {
        super.initView(view)

        // Runs in initView; updateCodes writes the arguments too, so these are its latest codes.
        cityCode = arguments?.getString("key.cityCode")
        provinceCode = arguments?.getString("key.provinceCode")

        searchLl.setOnClickListener(SearchClickListener)

    }

    // A stateless singleton, so one instance serves every fragment.
    private object SearchClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            SearchLauncher.startSearch(null, 1)
        }
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        // Uses fetchPage's default limit of 20 per page.
        var placeList = PlaceApi().fetchPage(pageModel.page, provinceCode, cityCode)
        val viewModelList = mutableListOf<VygBaseItemViewModel>()

        // 翻页时去掉列表中已有的地点
        if (!pageModel.isFirstPage && placeList != null) {
            // Each fetched siteId is checked against every PlaceListItemViewModel already in the
            // adapter. For example, an adapter holding 1, 2, 3 and a page of 3, 4 keeps only 4.
            // Duplicates within a single page are kept. The cost grows with page size times list
            // size.
            val dedupeList = mutableListOf<PlaceModel>()
            placeList.forEach {
                var isAdd = false
                val allList = adapter.items
                // A null adapter list gives an empty range, so nothing is filtered out.
                for (i in 0 until (allList?.size ?: 0)) {
                    val item = allList[i]
                    if (item is PlaceListItemViewModel && item.place.siteId == it.siteId) {
                        isAdd = true
                        break
                    }
                }
                if (!isAdd) {
                    dedupeList.add(it)
                }
            }
            placeList = dedupeList
        }

        // A null response yields an empty list rather than null; otherwise there is one view model
        // per place.
        placeList?.run {
            forEach {
                viewModelList.add(PlaceListItemViewModel(it))
            }
        }

        return viewModelList
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        return PlaceListAdapter()
    }

    // viewType is ignored: every row uses PlaceListItemView and PlaceListItemPresenter, so the
    // cast in createCustomPresenter holds.
    class PlaceListAdapter : BaseItemAdapter<VygBaseItemViewModel>() {
        override fun createCustomItemView(parent: ViewGroup, viewType: Int): ItemView {
            return PlaceListItemView(parent)
        }

        override fun createCustomPresenter(view: ItemView, viewType: Int): BaseItemPresenter<*, *> {
            return PlaceListItemPresenter(view as PlaceListItemView)
        }
    }
}
