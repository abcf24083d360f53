package cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRankSection

/**
 * 挑战排行榜信息container的viewModel
 */
class UserRankSectionViewModel constructor(val userRank: UserRankSection): VygBaseItemViewModel(Type.SECTION_USER_RANK)
