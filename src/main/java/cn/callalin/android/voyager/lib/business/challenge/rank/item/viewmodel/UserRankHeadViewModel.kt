/*
 * Item model of type SECTION_USER_RANK_HEAD that carries the whole list of ranks for the header
 * section.
 */
package cn.callalin.android.voyager.lib.business.challenge.rank.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank

class UserRankHeadViewModel(val userRankList: List<UserRank>) : VygBaseItemViewModel(VygBaseItemViewModel.Type.SECTION_USER_RANK_HEAD) {
}
