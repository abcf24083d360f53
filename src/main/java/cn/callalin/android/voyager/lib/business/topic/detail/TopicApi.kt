/*
 * Wraps the two topic-detail endpoints on ApiConfig's get: one fetches a single topic by id, the
 * other fetches one page of moments in that topic. Both decode the response payload into models
 * and pass the declared exceptions to the caller.
 */
package cn.callalin.android.voyager.lib.business.topic.detail

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem

class TopicApi : ApiConfig() {

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getTopic(topicId: Long): TopicItem? {
        return get("/api/open/topic/view.htm?topicId=$topicId").getData(TopicItem::class.java)
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getTopicMoments(pageModel: PageModel, topicId: Long): List<FeedItem>? {
        // Page size is fixed at 20; only the page number comes from the PageModel.
        return get("/api/open/moment/list-by-topic.htm?page=" + pageModel.page + "&limit=" + 20 + "&topicId=" + topicId)
            .getDataArray(FeedItem::class.java)
    }
}
