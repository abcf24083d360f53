/*
 * Message list adapter that turns a type ordinal into a view and a presenter for plain messages
 * and notices, returning null for every other type. hasNotice is read only when a message
 * presenter is created, so it must be set before that point.
 */
package cn.callalin.android.voyager.lib.business.msg

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel.Type
import cn.callalin.android.voyager.lib.business.msg.item.MessageCommentItemViewModel
import cn.callalin.android.voyager.lib.business.msg.item.MessageItem
import cn.callalin.android.voyager.lib.business.msg.item.MessageNoticeItem
import cn.callalin.android.voyager.lib.business.msg.item.MessageNoticeItemViewModel

class MessageAdapter : BaseItemAdapter<VygBaseItemViewModel>() {

    var hasNotice = false

    override fun createCustomItemView(viewGroup: ViewGroup, i: Int): ItemView? {
        // The int indexes Type.values(), so it must be a valid ordinal; a value outside that range
        // throws.
        val type = Type.values()[i]
        when (type) {
            Type.MESSAGE -> return MessageCommentItemViewModel(viewGroup)
            Type.MESSAGE_NOTICE -> return MessageNoticeItemViewModel(viewGroup)
            else -> {}
        }
        return null
    }

    override fun createCustomPresenter(itemView: ItemView, type: Int): BaseItemPresenter<*, *>? {
        val vygType = Type.values()[type]
        when (vygType) {
            // Message presenters are made compact when notices are present. Changing hasNotice
            // later does not affect presenters already created.
            Type.MESSAGE -> return MessageItem(itemView as MessageCommentItemViewModel).apply {
                setCompact(hasNotice)
            }
            Type.MESSAGE_NOTICE -> return MessageNoticeItem(itemView as MessageNoticeItemViewModel)
            else -> {}
        }
        return null
    }
}
