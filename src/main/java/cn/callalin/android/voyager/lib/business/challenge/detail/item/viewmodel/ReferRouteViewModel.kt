package cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.challenge.ReferRoute

/**
 * 挑战详情页参考路线的viewModel
 */
class ReferRouteViewModel constructor(val referRoute: ReferRoute) : VygBaseItemViewModel(Type.SECTION_REFER_ROUTE)
