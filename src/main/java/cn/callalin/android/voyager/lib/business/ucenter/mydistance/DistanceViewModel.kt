/*
 * Item view model pairing a distance record with an optional list of province map models.
 */
package cn.callalin.android.voyager.lib.business.ucenter.mydistance

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel

class DistanceViewModel(
        var distanceModel: DistanceModel,
        val mapModel: List<ProvinceMapModel>?
): VygBaseItemViewModel()
