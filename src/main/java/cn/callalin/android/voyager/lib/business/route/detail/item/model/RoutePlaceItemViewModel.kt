/*
 * Pairs a site item with a site group in one list item model typed ROUTE_PLACE_ITEM, so a row
 * built from it can read both.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.model

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.model.SiteGroup
import cn.callalin.android.voyager.lib.framework.model.SiteItem

class RoutePlaceItemViewModel(
        val siteItem: SiteItem,
        val siteGroup: SiteGroup
): VygBaseItemViewModel(VygBaseItemViewModel.Type.ROUTE_PLACE_ITEM)
