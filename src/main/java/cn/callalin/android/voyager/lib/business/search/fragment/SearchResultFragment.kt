/*
 * Runs a paged place search for a keyword and lists the results. The first keyword comes from the
 * "key_keyword" argument in onCreate, and onKeyword replaces it and refreshes the list only when
 * it changes. requestData sends the keyword and page model to SearchApi and wraps each result in a
 * PlaceListItemViewModel. Load-more is on and pull-to-refresh is off.
 */
package cn.callalin.android.voyager.lib.business.search.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.place.list.item.PlaceListItemPresenter
import cn.callalin.android.voyager.lib.business.place.list.item.PlaceListItemView
import cn.callalin.android.voyager.lib.business.place.list.item.PlaceListItemViewModel
import cn.callalin.android.voyager.lib.business.search.KeywordCallback
import cn.callalin.android.voyager.lib.business.search.SearchActionListener
import cn.callalin.android.voyager.lib.business.search.api.SearchApi
import cn.callalin.android.voyager.lib.util.DisplayUtils

class SearchResultFragment : VygPaginationFragment<VygBaseItemViewModel>(), KeywordCallback {
    private var keyword: String? = null
    private var searchListener: SearchActionListener? = null

    override fun onKeyword(keyword: String?) {
        // Plain equality, so repeating the same keyword, or null twice, triggers no new request.
        if (this.keyword != keyword) {
            this.keyword = keyword
            refresh()
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        // Adds 10 dp of space above the first result.
        recyclerView.setPadding(0, DisplayUtils.dpToPx(10f), 0, 0)
    }

    override fun createAdapter(): BaseItemAdapter<*>? {
        return SearchResultAdapter()
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        // A null or empty keyword returns null without any request; the `keyword!!` below depends
        // on this check.
        if (StringUtils.isEmpty(keyword)) {
            return null
        }
        // The page model is forwarded so each load-more asks for the next page. A null result
        // yields an empty list rather than null.
        val resultList = SearchApi().searchPlaces(pageModel, keyword!!)
        val vygBaseItemViewModels = mutableListOf<VygBaseItemViewModel>()
        resultList?.forEach {
            vygBaseItemViewModels.add(PlaceListItemViewModel(it))
        }
        return vygBaseItemViewModels
    }

    override fun getStatName(): String {
        return "越野场搜索内容页"
    }

    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        return true
    }

    fun autoLoadData(): Boolean {
        return true
    }

    class SearchResultAdapter : BaseItemAdapter<VygBaseItemViewModel>() {
        override fun createCustomPresenter(view: ItemView, viewType: Int): BaseItemPresenter<*, *> {
            // The cast relies on createCustomItemView always building a PlaceListItemView.
            return PlaceListItemPresenter(view as PlaceListItemView)
        }

        override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView {
            return PlaceListItemView(viewGroup)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Later onKeyword calls are compared against this initial value, so passing the same
        // keyword again does not reload.
        keyword = arguments?.getString("key_keyword")
        // The listener stays null unless the host activity implements SearchActionListener, and every later
        // call goes through `?.`.
        activity?.let {
            if (it is SearchActionListener) {
                searchListener = it
            }
        }
    }
}
