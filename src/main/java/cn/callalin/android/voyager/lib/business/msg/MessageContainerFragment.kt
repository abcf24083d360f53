package cn.callalin.android.voyager.lib.business.msg

import android.support.v4.app.NotificationManagerCompat
import android.view.View
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.msg.count.MessageCountManager
import cn.callalin.android.voyager.lib.business.msg.viewmodel.MessageNoticeViewModel
import cn.callalin.android.voyager.lib.business.msg.viewmodel.MessageViewModel
import cn.callalin.android.voyager.lib.util.ToastUtils

/**
 * 我的消息: the notices on top of the first page, then the comment and like messages, paged.
 * Opening the page clears the unread counts.
 */
class MessageContainerFragment : VygPaginationFragment<VygBaseItemViewModel>() {

    override fun getStatName(): String = "我的消息页"

    override fun requiresLogin(): Boolean = true

    override fun initView(view: View?) {
        super.initView(view)
        MessageCountManager.resetAllCounts()
        if (MsgManager.showNotifySetting && !NotificationManagerCompat.from(view!!.context).areNotificationsEnabled()) {
            MsgManager.showNotifySetting = false
            ToastUtils.showToast("打开系统通知，及时收到新消息")
        }
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel> {
        val repository = MessageRepository()
        val items = ArrayList<VygBaseItemViewModel>()
        if (pageModel.isFirstPage) {
            repository.fetchNotices(pageModel)?.forEach {
                items.add(MessageNoticeViewModel(it, VygBaseItemViewModel.Type.MESSAGE_NOTICE))
            }
            (adapter as MessageAdapter).hasNotice = items.isNotEmpty()
        }
        // Comment (type 1) and like (type 2) messages of the page, newest first.
        (repository.fetchMessages(pageModel).orEmpty() + repository.fetchSecondaryMessages(pageModel).orEmpty())
                .sortedByDescending { it.createTime }.forEach {
            items.add(MessageViewModel(it, VygBaseItemViewModel.Type.MESSAGE))
        }
        return items
    }

    override fun createAdapter(): BaseItemAdapter<*> = MessageAdapter()
}
