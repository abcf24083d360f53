/*
 * Carries an optional list of challenge item models for the item typed
 * PLACE_DETAIL_LINK_CHALLENGE; if no list is passed it is null, not empty.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.challenge.list.item.ChallengeItemViewModel

class PlaceLinkChallengeViewModel(val missions: List<ChallengeItemViewModel>? = null) :
    VygBaseItemViewModel(Type.PLACE_DETAIL_LINK_CHALLENGE) {

}
