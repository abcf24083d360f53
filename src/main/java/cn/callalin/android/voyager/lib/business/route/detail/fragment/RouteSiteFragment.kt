/*
 * Shows the sites of the parent RouteDetailFragment's route as one header plus one item for each
 * entry in siteGroup.itemList, with refresh and load-more turned off. initView adds 16dp of top
 * padding and turns off clipping, so that items are drawn into the padding as they scroll.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

import android.view.View
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.route.detail.adapter.RoutePlaceAdapter
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RoutePlaceHeaderViewModel
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RoutePlaceItemViewModel
import cn.callalin.android.voyager.lib.util.DisplayUtils

class RouteSiteFragment : VygPaginationFragment<VygBaseItemViewModel>() {
    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun initView(root: View?) {
        super.initView(root)
        recyclerView.setPadding(0, DisplayUtils.dpToPx(16f), 0, 0)
        recyclerView.clipToPadding = false
    }

    override fun requestData(pageModel: PageModel?): List<VygBaseItemViewModel>? {
        val parent = parentFragment
        val route = if (parent is RouteDetailFragment) parent.currentRoute else null
        val siteGroup = route?.siteGroup
        val sites = if (route == null || siteGroup == null) null else siteGroup.allSites
        // allSites only decides whether anything is shown. The items themselves come from
        // itemList, and a null itemList gives just the header.
        if (CollectionUtils.isEmpty(sites)) {
            return null
        }
        val viewModels = mutableListOf<VygBaseItemViewModel>()
        // The !! operators are reached only after sites was found non-empty, which needs both
        // route and siteGroup to be non-null.
        viewModels.add(RoutePlaceHeaderViewModel(route!!.siteGroup!!))//添加标题头
        val items = viewModels + (route.siteGroup!!.itemList ?: emptyList()).map {
            RoutePlaceItemViewModel(it, route.siteGroup!!)
        }
        return items
    }

    override fun createAdapter(): BaseItemAdapter<VygBaseItemViewModel> {
        return RoutePlaceAdapter()
    }
}
