package cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.challenge.detail.model.AwardsSection

/**
 * 挑战详情页奖励信息container的viewModel
 */
class AwardsSectionViewModel constructor(val awardsSection: AwardsSection): VygBaseItemViewModel(Type.SECTION_AWARDS)
