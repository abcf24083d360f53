/*
 * Wraps a route point as a list item model whose type is always ROUTE_AUDIO.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.model

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygPoint

class RouteAudioPointViewModel(point: VygPoint) : RoutePointBaseViewModel(VygBaseItemViewModel.Type.ROUTE_AUDIO, point)
