/*
 * Lists routes the user can pick to merge, read from the local route store. newInstance packs the
 * source choice, the current route and the already chosen routes into arguments, and lazy
 * properties read them back. requestData turns the matching store rows into view models for
 * MergeRouteAdapter, and with pull-to-refresh and load-more both off, the whole list comes from
 * that one call.
 */
package cn.callalin.android.voyager.lib.business.route.detail.merge

import android.os.Bundle

import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.business.route.list.item.viewmodel.RouteListItemViewModel
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygRoute

class MergeRouteListFragment : VygPaginationFragment<RouteListItemViewModel>() {

    companion object Factory {
        /**
         * The keys written here must match the ones the lazy properties read below. selectedRoutes
         * is stored as a Serializable ArrayList so it can be cast back.
         */
        fun newInstance(
            which: String,
            route: VygRoute?,
            selectedRoutes: ArrayList<VygRoute>?
        ): MergeRouteListFragment {
            return MergeRouteListFragment().apply {
                arguments = Bundle().apply {
                    putString("key_show_which_route", which)
                    putSerializable("key.route", route)
                    putSerializable("show_download_route", selectedRoutes)
                }
            }
        }
    }

    private val which by lazy {
        arguments?.getString("key_show_which_route")
    }

    private val route by lazy {
        arguments?.getSerializable("key.route") as? VygRoute
    }

    private val selectedRoutes by lazy {
        arguments?.getSerializable("show_download_route") as? ArrayList<VygRoute>
    }

    override fun isPullRefreshEnabled(): Boolean = false

    override fun isLoadMoreEnabled(): Boolean = false

    /**
     * pageModel is not read, because with paging disabled every call returns the complete list.
     */
    override fun requestData(pageModel: PageModel?): List<RouteListItemViewModel> {
        // Only the exact value "show_my_route" picks the user's own routes. Any other value,
        // including a missing argument, shows completed downloads.
        val list = if (which == "show_my_route") {
            if (AccountHelper.isLoggedIn()) {
                val uid = AccountHelper.getCurrentCallalinId()
                RouteDao.getInstance().getRoutesByUid(uid)
            } else {
                // 当未登录时，就显示未同步的路书
                RouteDao.getInstance().localUnsyncedRoutes
            }
        } else {
            RouteDao.getInstance().getCompletedDownloadRoutes(true)
        }

        val viewModels = arrayListOf<RouteListItemViewModel>()
        list?.forEach {
            // 过滤掉已选择的
            if (selectedRoutes?.any { route ->
                    it.rid == route.rid && it.localId == route.localId
                } != true) {
                RouteListItemViewModel(it).apply {
                    // The row matching the route passed to newInstance starts out marked as
                    // selected.
                    if (it.rid == route?.rid && it.localId == route?.localId) {
                        selected = true
                    }
                }.let {
                    viewModels.add(it)
                }
            }
        }
        return viewModels
    }

    override fun createAdapter(): BaseItemAdapter<RouteListItemViewModel> {
        return MergeRouteAdapter()
    }
}
