/*
 * Item view model that pairs a MessageModel with the item type handed to VygBaseItemViewModel.
 */
package cn.callalin.android.voyager.lib.business.msg.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.msg.mode.MessageModel

class MessageViewModel(val messageModel: MessageModel, type: VygBaseItemViewModel.Type)
    : VygBaseItemViewModel(type)
