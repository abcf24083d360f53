/*
 * Carries a single Moment as the list item model for a moment detail page's header row.
 */
package cn.callalin.android.voyager.lib.business.moment.detail.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.moment.model.Moment

class MomentHeaderViewModel(val moment: Moment) : VygBaseItemViewModel(VygBaseItemViewModel.Type.MOMENT_DETAIL_HEADER)
