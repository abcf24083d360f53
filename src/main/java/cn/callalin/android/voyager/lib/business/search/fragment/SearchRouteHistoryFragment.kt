/*
 * Shows the stored route search keywords as a list with a "clear history" entry in a header;
 * pull-to-refresh and load-more are turned off. requestData reads the keywords from
 * SearchRouteHistoryPresenter, wraps each in a SearchRouteHistoryViewModel and posts an update of
 * the clear entry's visibility. performSearch saves a keyword and reloads. Tapping a row sends its
 * keyword to the host activity's onSearchSubmit. The header, and with it clearHistoryView, is
 * created in createHeaderView, and the click binder attached in initView is removed in
 * onDestroyView.
 */
package cn.callalin.android.voyager.lib.business.search.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.search.SearchActionListener
import cn.callalin.android.voyager.lib.business.search.item.presenter.RouteHistoryPresenter
import cn.callalin.android.voyager.lib.business.search.item.ui.RouteHistoryItem
import cn.callalin.android.voyager.lib.business.search.item.viewmodel.SearchRouteHistoryViewModel
import cn.callalin.android.voyager.lib.business.search.presenter.SearchRouteHistoryPresenter
import cn.callalin.android.voyager.lib.framework.route.RecyclerViewClickBinder
import cn.callalin.android.voyager.lib.util.DisplayUtils

class SearchRouteHistoryFragment : VygPaginationFragment<VygBaseItemViewModel>(), View.OnClickListener, RecyclerViewClickBinder.ItemClickListener {

    /**
     * Set in createHeaderView and null before it, hence the ?. calls.
     */
    private var clearHistoryView: View? = null
    private var searchListener: SearchActionListener? = null
    private var headerView: View? = null

    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    /**
     * The clear entry is shown only when there is at least one history item.
     */
    private fun updateClearViewVisibility(list: List<VygBaseItemViewModel>?) {
        if (CollectionUtils.isNotEmpty(list)) {
            clearHistoryView?.visibility = View.VISIBLE
        } else {
            clearHistoryView?.visibility = View.GONE
        }
    }

    /**
     * The keyword is stored before the reload, so the new entry appears in the refreshed list.
     */
    fun performSearch(kw: String) {
        SearchRouteHistoryPresenter.addKeyword(kw)
        refreshData(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An activity that does not implement SearchActionListener leaves the listener null, and item clicks
        // then do nothing.
        if (activity is SearchActionListener) {
            searchListener = activity as SearchActionListener
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        // Adds 10 dp of top padding above the list.
        recyclerView.setPadding(0, DisplayUtils.dpToPx(10f), 0, 0)
        RecyclerViewClickBinder.bind(recyclerView).setItemClickListener(this)
    }

    override fun createHeaderView(): View {
        // Inflated without attaching it to the RecyclerView, so it takes its layout params from
        // that parent and is handed back to the base class.
        headerView = LayoutInflater.from(activity).inflate(R.layout.vyg__search_route_extra_head, recyclerView, false)
        clearHistoryView = headerView!!.findViewById(R.id.historyClearTv)
        clearHistoryView?.setOnClickListener(this)
        return headerView!!
    }

    /**
     * Empties the adapter, hides the button and clears the stored history, with no reload
     * afterwards.
     */
    override fun onClick(v: View) {
        if (v == clearHistoryView) {
            adapter.clearItems()
            clearHistoryView?.visibility = View.GONE
            SearchRouteHistoryPresenter.clearHistory()
        }
    }

    /**
     * The adapter index is the position minus one, minus headerCount. For example, with
     * headerCount 1, position 2 maps to index 0, the first keyword. Any position that gives a
     * negative index is ignored.
     */
    override fun onItemClick(parent: RecyclerView?, position: Int, view: View?) {
        var clickIndex = position
        clickIndex -= 1
        clickIndex -= headerCount //减去头部的偏移
        if (clickIndex >= 0) {
            val model = adapter.getItem(clickIndex)
            // Rows of any other model type are ignored.
            if (model != null && model is SearchRouteHistoryViewModel) {
                searchListener?.onSearchSubmit(model.kw)
            }

        }
    }

    /**
     * Returns an empty list, not null, when there is no history.
     */
    override fun requestData(model: PageModel?): List<VygBaseItemViewModel>? {
        val list = ArrayList<VygBaseItemViewModel>()
        val histories = SearchRouteHistoryPresenter.loadHistory()
        if (CollectionUtils.isNotEmpty(histories)) {
            for (keyword in histories!!) {
                list.add(SearchRouteHistoryViewModel(keyword))
            }
        }
        // The visibility change is posted through ToastUtils.post instead of being applied
        // directly in requestData.
        ToastUtils.post { updateClearViewVisibility(list) }

        return list
    }

    override fun createAdapter(): BaseItemAdapter<*>? {
        return HistoryItemAdapter()
    }

    /**
     * Every row uses RouteHistoryItem and RouteHistoryPresenter whatever the view type. The
     * presenter's cast relies on createCustomItemView always producing a RouteHistoryItem.
     */
    class HistoryItemAdapter : BaseItemAdapter<VygBaseItemViewModel>() {
        override fun createCustomPresenter(view: ItemView, i: Int): BaseItemPresenter<*, *> {
            return RouteHistoryPresenter(view as RouteHistoryItem)
        }

        override fun createCustomItemView(viewGroup: ViewGroup, i: Int): ItemView {
            return RouteHistoryItem(viewGroup)
        }
    }

    /**
     * Keeps the RecyclerView visible when the list is empty.
     */
    override fun showNoDataState() {
        recyclerView.visibility = View.VISIBLE
    }

    override fun getStatName(): String {
        return "路线搜索历史页"
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the click binding attached in initView.
        RecyclerViewClickBinder.unbind(recyclerView)
    }

}
