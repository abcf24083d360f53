/*
 * Base item model holding a route point, to which the picture, audio and video point models pass
 * their fixed types.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.model

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygPoint

abstract class RoutePointBaseViewModel(
        type: VygBaseItemViewModel.Type,
        val point: VygPoint
) : VygBaseItemViewModel(type)
