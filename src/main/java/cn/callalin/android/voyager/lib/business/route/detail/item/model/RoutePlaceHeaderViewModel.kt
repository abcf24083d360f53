/*
 * Carries a site group as a list item model whose type is always ROUTE_PLACE_HEADER.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.model

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.model.SiteGroup

class RoutePlaceHeaderViewModel(val siteGroup: SiteGroup): VygBaseItemViewModel(VygBaseItemViewModel.Type.ROUTE_PLACE_HEADER)
