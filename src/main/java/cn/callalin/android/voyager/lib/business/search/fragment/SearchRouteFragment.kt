/*
 * Shows paged route search results for a keyword. The keyword is read from the fragment arguments
 * under "key_keyword" when the fragment is created, and later comes through onKeyword, which
 * reloads the list only when the keyword changes. For each page, requestData asks the search API
 * for routes and wraps each one in an item model. It then copies the download status and local id
 * from the locally stored route with the same rid. The adapter shows these as route rows, and
 * tapping a row opens the route's detail page.
 */
package cn.callalin.android.voyager.lib.business.search.fragment

import android.os.Bundle
import android.view.View
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.route.item.RouteItemAdapter
import cn.callalin.android.voyager.lib.business.route.item.RouteItemParams
import cn.callalin.android.voyager.lib.business.search.KeywordCallback
import cn.callalin.android.voyager.lib.business.search.SearchActionListener
import cn.callalin.android.voyager.lib.business.search.api.SearchApi
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.DisplayUtils

internal class SearchRouteFragment : VygPaginationFragment<VygBaseItemViewModel>(), KeywordCallback {

    /**
     * The current search term. When it is empty, requestData makes no request.
     */
    private var keyword: String? = null

    private var listener: SearchActionListener? = null


    /**
     * Kotlin's != compares by equals, so the same keyword sent twice triggers only one refresh.
     */
    override fun onKeyword(keyword: String?) {
        if (this.keyword != keyword) {
            this.keyword = keyword
            refresh()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the starting keyword and stays null when the fragment has no arguments.
        // onKeyword can replace it later.
        keyword = arguments?.getString("key_keyword")
        if (activity is SearchActionListener) {
            listener = activity as SearchActionListener
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        // Adds 10dp of top padding, converted to pixels, above the first result.
        recyclerView.setPadding(0, DisplayUtils.dpToPx(10f), 0, 0)
    }

    override fun createAdapter(): BaseItemAdapter<*>? = SearchRouteAdapter()

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        // An empty keyword returns null without calling the API.
        return if (StringUtils.isEmpty(keyword)) {
            null
        } else {
            // API failures are not caught here. They leave requestData as declared in @Throws.
            val routes: List<VygRoute>? = SearchApi().searchRoutes(pageModel, keyword!!)
            val modelList = mutableListOf<VygBaseItemViewModel>()
            // When the API gives a null list, the page is empty rather than null.
            if (routes != null) {
                for (route in routes) {
                    // Carry over the download state of a locally stored copy of the route
                    val dbRoute = RouteDao.getInstance().getRouteByRid(route.rid)
                    val itemModel = MyRouteItemViewModel(route)
                    if (dbRoute != null) {
                        // Only routes that have a local record are changed. The others keep the
                        // values from the search response.
                        itemModel.vygRoute.downloadStatus = dbRoute.downloadStatus
                        itemModel.vygRoute.localId = dbRoute.localId
                    }
                    modelList.add(itemModel)
                }
            }
            modelList
        }
    }

    /**
     * Pull-to-refresh is turned off. The list reloads only when onKeyword calls refresh, and
     * load-more fetches the following pages.
     */
    override fun isPullRefreshEnabled(): Boolean = false

    override fun isLoadMoreEnabled(): Boolean = true

    fun isEmbedded(): Boolean = true

    override fun getStatName(): String = "路线搜索内容页"

    class SearchRouteAdapter : RouteItemAdapter() {

        override fun getParams(): RouteItemParams {
            // The click handler ignores its second argument. It passes the rid and the localId,
            // which requestData copied from local storage when a record existed.
            return RouteItemParams({ route, _ -> Navigator.openRouteDetail(route.rid, route.localId) })
                    .setType(0)
                    .setShowSecret(false)
                    .setShowUser(true)
                    .setShowDesc(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
