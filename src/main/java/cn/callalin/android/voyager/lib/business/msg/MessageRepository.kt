/*
 * Message center calls built on ApiConfig: a launch sync that returns counts, a clear call, and
 * paged lists of messages and notices. Every list request sends the page number from the PageModel
 * with a fixed limit of 10 and maps the response data array to models. All methods may throw the
 * declared API, HTTP or internal exceptions.
 */
package cn.callalin.android.voyager.lib.business.msg

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.msg.count.MessageCountModel
import cn.callalin.android.voyager.lib.business.msg.mode.MessageModel
import cn.callalin.android.voyager.lib.business.msg.mode.MessageNoticeModel

class MessageRepository : ApiConfig() {

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getMessageCount(): MessageCountModel =
            getObject("/api/open/sync/launch.htm", MessageCountModel::class.java)

    /**
     * The response is discarded, so success shows only as the absence of an exception.
     */
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun clearMessages() {
        get("/api/open/message/clean.htm")
    }

    /**
     * This differs from fetchSecondaryMessages only in sending type=1 instead of type=2. A null
     * response yields null, not an empty list.
     */
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun fetchMessages(pageModel: PageModel): MutableList<MessageModel>? =
            get("/api/open/message/list.htm?page=${pageModel.page}&type=1&limit=10")
                ?.getDataArray(MessageModel::class.java)

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun fetchSecondaryMessages(pageModel: PageModel): MutableList<MessageModel>? =
            get("/api/open/message/list.htm?page=${pageModel.page}&type=2&limit=10")
                ?.getDataArray(MessageModel::class.java)

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun fetchNotices(pageModel: PageModel): MutableList<MessageNoticeModel>? =
            get("/api/open/message/notices.htm?page=${pageModel.page}&limit=10")
                ?.getDataArray(MessageNoticeModel::class.java)

    companion object
}
