/*
 * Shows a one-page list of route items whose contents come from a loader function supplied by the
 * caller. requestData runs that loader and drops routes whose type equals VygRoute.TYPE_HAND. The
 * adapter draws each row with gotoItem, where a tap opens route details and a right-side button
 * opens navigation.
 */
package cn.callalin.android.voyager.lib.business.routesearch

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.business.route.item.RouteItemAdapter
import cn.callalin.android.voyager.lib.business.route.item.RouteItemParams
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator

class RouteListFragment : VygPaginationFragment<MyRouteItemViewModel>() {

    /**
     * Set this before the list asks for data, or requestData returns null. Calling it again
     * replaces the loader, and the next request then uses the new source.
     */
    fun setPageLoader(action: () -> List<MyRouteItemViewModel>) {
        this.pageLoader = action
    }

    /**
     * The paging model is ignored, so every request reruns the whole loader and rebuilds the list
     * from scratch.
     */
    override fun requestData(model: PageModel?): List<MyRouteItemViewModel>? {
        return pageLoader?.let {
            it.invoke()
        }?.filterNot {
            // Entries of type VygRoute.TYPE_HAND are left out of every list shown by this
            // fragment.
            it.vygRoute.type == VygRoute.TYPE_HAND
        }
    }

    override fun isLoadMoreEnabled(): Boolean {
        // 这里不需要用到分页
        return false
    }

    private var pageLoader: (() -> List<MyRouteItemViewModel>)? = null

    override fun createAdapter(): BaseItemAdapter<MyRouteItemViewModel> {
        return object : RouteItemAdapter() {
            override fun getParams(): RouteItemParams {
                return gotoItem
            }
        }
    }

    /**
     * Every adapter made by createAdapter shares this object. A tap passes the route's rid and
     * localId to the detail screen, and the right button passes its argument to
     * Navigator.openNavGuide.
     */
    private val gotoItem = RouteItemParams(onClick = { route, _ ->
        Navigator.openRouteDetail(route.rid, route.localId, "", false, false)
    }).setRightFunction(R.drawable.vyg__route_icon_goto, "导航") {
        Navigator.openNavGuide(it)
    }
}
