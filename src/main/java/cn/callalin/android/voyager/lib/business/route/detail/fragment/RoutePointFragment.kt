/*
 * Lists a route's points in a single list, with pull-to-refresh and load-more both turned off.
 * requestData reads the route from the parent RouteDetailFragment and always puts a header first,
 * followed by either the point items or one empty-state item. The adapter sends add-point clicks
 * to the parent and item clicks to pointCallback.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.point.PointUtils
import cn.callalin.android.voyager.lib.business.route.detail.adapter.RouteItemAdapter
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RouteNoPointViewModel
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RoutePointHeaderViewModel

class RoutePointFragment : VygPaginationFragment<VygBaseItemViewModel>() {

    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun requestData(pageModel: PageModel?): List<VygBaseItemViewModel>? {
        val parent = parentFragment
        val route = if (parent is RouteDetailFragment) parent.currentRoute else null
        // Without a route no header is built, and the method returns null instead of an empty
        // list.
        if (route == null) {
            return null
        }

        val result = mutableListOf<VygBaseItemViewModel>()
        result.add(RoutePointHeaderViewModel(route))
        if (CollectionUtils.isEmpty(route.points)) {
            result.add(RouteNoPointViewModel())
        } else {
            val points = PointUtils.toItemModels(route.points)
            // Conversion can give an empty list even when route.points is not empty, so the
            // empty-state item is added here as well.
            if (CollectionUtils.isEmpty(points)) {
                result.add(RouteNoPointViewModel())
            } else {
                result.addAll(points)
            }
        }
        return result
    }

    override fun createAdapter(): BaseItemAdapter<VygBaseItemViewModel> {
        return RouteItemAdapter({
            val parent = parentFragment
            if (parent is RouteDetailFragment){
                parent.showAddPointDialog()
            }
        }, onItemClick = { point, position ->
            pointCallback?.invoke(point, position)
        })
    }

    /**
     * The owner sets this to receive item clicks. While it is null, clicks are dropped.
     */
    var pointCallback: ((Long, Long) -> Unit)? = null
}
