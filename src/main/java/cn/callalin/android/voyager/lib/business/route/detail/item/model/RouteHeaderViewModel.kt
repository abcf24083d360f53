/*
 * Carries a whole route as a list item model whose type is always ROUTE_HEADER.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.model

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygRoute

class RouteHeaderViewModel(val route: VygRoute): VygBaseItemViewModel(VygBaseItemViewModel.Type.ROUTE_HEADER)
