package cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.challenge.ChallengeModel

/**
 * 挑战详情页头部的viewModel
 */
class ChallengeHeaderViewModel constructor(val challenge: ChallengeModel): VygBaseItemViewModel(Type.CHALLENGE_DETAIL_HEADER)
