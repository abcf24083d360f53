package cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection

/**
 * 挑战详情页动态列表container的viewModel
 */
class MomentSectionViewModel constructor(val feedSection: FeedSection, val itemList: MutableList<FeedMomentViewModel>?)
    : VygBaseItemViewModel(Type.SECTION_MOMENTS)
