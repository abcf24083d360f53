/*
 * Item view model that pairs a MessageNoticeModel with the list item type passed to
 * VygBaseItemViewModel.
 */
package cn.callalin.android.voyager.lib.business.msg.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.msg.mode.MessageNoticeModel

class MessageNoticeViewModel(val messageNoticeModel: MessageNoticeModel, type: VygBaseItemViewModel.Type)
    : VygBaseItemViewModel(type)
