/*
 * Shows a mixed search result page that covers places, routes, articles and users, with
 * pull-to-refresh and load-more both turned off. The keyword comes from the "key_keyword" argument
 * and is later replaced through onKeyword, which calls refresh() only when the value differs.
 * requestData sends one searchAll call and flattens each returned group into rows in a fixed
 * order: an optional title row, the group's items parsed from its JSON dataList, then an optional
 * "more" row. The nested adapter turns each view model's Type ordinal into a matching view and
 * presenter.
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
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.CircleTextItem
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedTextPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedTextViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.place.list.item.PlaceListItemPresenter
import cn.callalin.android.voyager.lib.business.place.list.item.PlaceListItemView
import cn.callalin.android.voyager.lib.business.place.list.item.PlaceListItemViewModel
import cn.callalin.android.voyager.lib.business.route.item.RouteItemHolder
import cn.callalin.android.voyager.lib.business.route.item.RouteItemParams
import cn.callalin.android.voyager.lib.business.route.item.RouteItemPresenter
import cn.callalin.android.voyager.lib.business.search.KeywordCallback
import cn.callalin.android.voyager.lib.business.search.SearchActionListener
import cn.callalin.android.voyager.lib.business.search.api.SearchApi
import cn.callalin.android.voyager.lib.business.search.item.presenter.MoreTextPresenter
import cn.callalin.android.voyager.lib.business.search.item.presenter.SearchUserGatherPresenter
import cn.callalin.android.voyager.lib.business.search.item.ui.MoreTextItem
import cn.callalin.android.voyager.lib.business.search.item.ui.UserGatherItem
import cn.callalin.android.voyager.lib.business.search.item.viewmodel.SearchMoreTextViewModel
import cn.callalin.android.voyager.lib.business.search.item.viewmodel.SearchUserGatherViewModel
import cn.callalin.android.voyager.lib.business.ucenter.item.article.ArticleItemView
import cn.callalin.android.voyager.lib.business.ucenter.item.article.ArticleItemViewHolder
import cn.callalin.android.voyager.lib.business.ucenter.item.article.ArticleItemViewModel
import cn.callalin.android.voyager.lib.business.ucenter.item.article.ArticleModel
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.DisplayUtils
import com.alibaba.fastjson.JSON

class ComprehensiveSearchFragment : VygPaginationFragment<VygBaseItemViewModel>(), KeywordCallback {
    private var keyword: String? = null
    private var searchListener: SearchActionListener? = null

    override fun onKeyword(keyword: String?) {
        // Same string compare as the article page: a repeated keyword leaves the current list in
        // place.
        if (this.keyword != keyword) {
            this.keyword = keyword
            refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.keyword = arguments?.getString("key_keyword")
        activity?.let {
            // searchListener stays null when the host activity does not implement SearchActionListener.
            if (it is SearchActionListener) {
                searchListener = it
            }
        }
    }

    override fun initView(containerView: View?) {
        super.initView(containerView)
        // Adds 6dp of space under the last row; the top and sides get none.
        recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(6f))
    }

    override fun createAdapter(): BaseItemAdapter<*>? {
        return ComprehensiveItemAdapter()
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        // A null or empty keyword returns null before the API call, which guards the `keyword!!`
        // on the next line.
        if (StringUtils.isEmpty(keyword)) {
            return null
        }
        val gatherList = SearchApi().searchAll(pageModel, keyword!!)
        val viewModelList = ArrayList<VygBaseItemViewModel>()

        // Rows keep the group order from the response, so each section's header sits directly
        // above its items and its "more" link.
        gatherList?.forEach { gather ->
            if (StringUtils.isNotEmpty(gather.title)) {
                val feedItem = FeedItem().also {
                    it.title = gather.title
                }
                viewModelList.add(FeedTextViewModel(feedItem))
            }
            // A type that matches none of the four branches adds nothing beyond its title row.
            when (gather.type) {
                FeedType.Content.PLACE.type -> {
                    // When the parse result is null, this group adds no place rows, but the "more"
                    // check below still runs.
                    JSON.parseArray(gather.dataList, PlaceModel::class.java)?.let { placeList ->
                        placeList.forEachIndexed { index, placeModel ->
                            viewModelList.add(PlaceListItemViewModel(placeModel).also {
                                // Only the last place in the group hides its divider; with 3
                                // places, indices 0 and 1 show it and index 2 does not.
                                it.showBottomDiver = index != placeList.size - 1
                            })
                        }
                    }
                    // The "more" row needs both a link and a label; the leading 1 tags it as the
                    // place section, and routes, articles and users use 2, 3 and 4.
                    if (StringUtils.isNotEmpty(gather.navProtocol) && StringUtils.isNotEmpty(gather.navTitle)) {
                        viewModelList.add(SearchMoreTextViewModel(1, gather.navTitle, gather.navProtocol))
                    }
                }
                FeedType.Content.ROUTE.type -> {
                    // Each route becomes its own MyRouteItemViewModel, drawn by the route
                    // presenter set up in the adapter.
                    JSON.parseArray(gather.dataList, VygRoute::class.java)?.forEach { route ->
                        viewModelList.add(MyRouteItemViewModel(route))
                    }
                    if (StringUtils.isNotEmpty(gather.navProtocol) && StringUtils.isNotEmpty(gather.navTitle)) {
                        viewModelList.add(SearchMoreTextViewModel(2, gather.navTitle, gather.navProtocol))
                    }
                }
                FeedType.Content.ARTICLE.type -> {
                    // Articles reuse ArticleItemViewModel, so they render the same way as on the
                    // article search page.
                    JSON.parseArray(gather.dataList, ArticleModel::class.java)?.forEach { articleItem ->
                        viewModelList.add(ArticleItemViewModel(articleItem))
                    }
                    if (StringUtils.isNotEmpty(gather.navProtocol) && StringUtils.isNotEmpty(gather.navTitle)) {
                        viewModelList.add(SearchMoreTextViewModel(3, gather.navTitle, gather.navProtocol))
                    }
                }
                FeedType.Content.USER.type -> {
                    // Users are packed into a single gather row instead of one row each, and an
                    // empty parsed list still adds that row.
                    JSON.parseArray(gather.dataList, VygUserInfo::class.java)?.apply {
                        viewModelList.add(SearchUserGatherViewModel(this))
                    }
                    if (StringUtils.isNotEmpty(gather.navProtocol) && StringUtils.isNotEmpty(gather.navTitle)) {
                        viewModelList.add(SearchMoreTextViewModel(4, gather.navTitle, gather.navProtocol))
                    }
                }
            }
        }

        // Never null once a keyword is set; an empty or null searchAll result gives an empty list.
        return viewModelList
    }


    override fun isPullRefreshEnabled(): Boolean = false

    /**
     * Load-more is off here while the article page turns it on.
     */
    override fun isLoadMoreEnabled(): Boolean = false

    override fun getStatName(): String = "综合搜索内容页"

    fun isStatEnabled(): Boolean = true


    class ComprehensiveItemAdapter : BaseItemAdapter<VygBaseItemViewModel>() {
        override fun createCustomItemView(parent: ViewGroup, viewType: Int): ItemView? {
            // viewType is used as an index into Type.values(), so a value outside that range
            // throws, and a Type not listed here returns no view.
            return when (VygBaseItemViewModel.Type.values()[viewType]) {
                VygBaseItemViewModel.Type.CIRCLE_TEXT -> CircleTextItem(parent)
                VygBaseItemViewModel.Type.PLACE_LIST_ITEM -> PlaceListItemView(parent)
                VygBaseItemViewModel.Type.MY_ROUTE_ITEM -> RouteItemHolder(parent)
                VygBaseItemViewModel.Type.COLLECTION_ARTICLE_ITEM -> ArticleItemView(parent)
                VygBaseItemViewModel.Type.SEARCH_LIST_MORE_TEXT -> MoreTextItem(parent)
                VygBaseItemViewModel.Type.SEARCH_USER_GATHER -> UserGatherItem(parent)
                else -> null
            }
        }

        override fun createCustomPresenter(view: ItemView, viewType: Int): BaseItemPresenter<*, *>? {
            // Each cast assumes the view was made by createCustomItemView for the same viewType; a
            // mismatched pair would throw ClassCastException.
            return when (VygBaseItemViewModel.Type.values()[viewType]) {
                VygBaseItemViewModel.Type.CIRCLE_TEXT -> FeedTextPresenter(view as CircleTextItem)
                VygBaseItemViewModel.Type.PLACE_LIST_ITEM -> PlaceListItemPresenter(view as PlaceListItemView)
                // A route tap opens route detail using the route's rid and localId, and the flags
                // on RouteItemParams set which parts of the card are shown.
                VygBaseItemViewModel.Type.MY_ROUTE_ITEM -> RouteItemPresenter(view as RouteItemHolder,
                        RouteItemParams({ route, _ ->
                            Navigator.openRouteDetail(route.rid, route.localId)
                        }).setType(0).setShowSecret(false).setShowUser(true).setShowDesc(true))
                VygBaseItemViewModel.Type.COLLECTION_ARTICLE_ITEM -> ArticleItemViewHolder(view as ArticleItemView)
                VygBaseItemViewModel.Type.SEARCH_LIST_MORE_TEXT -> MoreTextPresenter(view as MoreTextItem)
                VygBaseItemViewModel.Type.SEARCH_USER_GATHER -> SearchUserGatherPresenter(view as UserGatherItem)
                else -> null
            }
        }
    }
}
