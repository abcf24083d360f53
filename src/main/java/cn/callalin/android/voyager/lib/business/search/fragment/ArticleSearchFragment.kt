/*
 * Shows article search results as a paged list that can load more pages but has no
 * pull-to-refresh. The keyword comes first from the fragment arguments and later through
 * onKeyword, which calls the base refresh() only when the keyword changes. requestData asks
 * SearchApi for one page of articles and wraps each result in an ArticleItemViewModel, which the
 * nested adapter draws. With no keyword it returns null and skips the network call.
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
import cn.callalin.android.voyager.lib.business.search.KeywordCallback
import cn.callalin.android.voyager.lib.business.search.SearchActionListener
import cn.callalin.android.voyager.lib.business.search.api.SearchApi
import cn.callalin.android.voyager.lib.business.ucenter.item.article.ArticleItemView
import cn.callalin.android.voyager.lib.business.ucenter.item.article.ArticleItemViewHolder
import cn.callalin.android.voyager.lib.business.ucenter.item.article.ArticleItemViewModel
import cn.callalin.android.voyager.lib.util.DisplayUtils

class ArticleSearchFragment : VygPaginationFragment<VygBaseItemViewModel>(), KeywordCallback {
    private var keyword: String? = null
    private var searchListener: SearchActionListener? = null

    override fun onKeyword(keyword: String?) {
        // Plain inequality on nullable strings, so sending the same keyword again (including null
        // after null) does not reload the list.
        if (this.keyword != keyword) {
            this.keyword = keyword
            refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the keyword the host put under "key_keyword"; it stays null when the fragment has
        // no arguments.
        this.keyword = arguments?.getString("key_keyword")
        activity?.let {
            if (it is SearchActionListener) {
                searchListener = it
            }
        }
    }

    override fun initView(containerView: View?) {
        super.initView(containerView)
        // Only a 10dp top inset is added; the other sides are set to 0.
        recyclerView.setPadding(0, DisplayUtils.dpToPx(10f), 0, 0)
    }

    override fun createAdapter(): BaseItemAdapter<*>? {
        return ArticleItemAdapter()
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        // Null and empty keywords both end here, which is what lets the `keyword!!` below never
        // throw.
        if (StringUtils.isEmpty(keyword)) {
            return null
        }
        val gatherList = SearchApi().searchArticles(pageModel, keyword!!)
        val viewModelList = ArrayList<VygBaseItemViewModel>()

        // A null page from searchArticles yields an empty list, not null, so only a missing
        // keyword returns null.
        gatherList?.forEach { item ->
            viewModelList.add(ArticleItemViewModel(item))
        }

        return viewModelList
    }


    override fun isPullRefreshEnabled(): Boolean = false

    override fun isLoadMoreEnabled(): Boolean = true

    override fun getStatName(): String = "文章搜索内容页"

    fun isStatEnabled(): Boolean = true


    /**
     * Every row is an article, so viewType is ignored and each view gets an ArticleItemViewHolder.
     */
    class ArticleItemAdapter : BaseItemAdapter<VygBaseItemViewModel>() {
        override fun createCustomItemView(parent: ViewGroup, viewType: Int): ItemView {
            return ArticleItemView(parent)
        }

        override fun createCustomPresenter(view: ItemView, viewType: Int): BaseItemPresenter<*, *> {
            return ArticleItemViewHolder(view as ArticleItemView)
        }
    }
}
