/*
 * Item model of type SECTION_USER_RANK_ITEM that wraps a single UserRank for one row of the rank
 * list.
 */
package cn.callalin.android.voyager.lib.business.challenge.rank.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank

class UserRankItemViewModel(val userRank: UserRank) : VygBaseItemViewModel(VygBaseItemViewModel.Type.SECTION_USER_RANK_ITEM) {
}
