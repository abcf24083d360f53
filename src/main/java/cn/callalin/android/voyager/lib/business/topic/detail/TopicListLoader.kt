/*
 * Assembles one page for the topic detail list: on the first page it also fetches the topic, then
 * fetches that page of moments and turns them into feed view models with FeedParser. A new
 * TopicApi is made per call, and any exception aborts the whole page.
 */
package cn.callalin.android.voyager.lib.business.topic.detail

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.holder.FragmentHolder
import cn.callalin.android.voyager.lib.business.feedlist.FeedParser

class TopicListLoader(fragment: TopicDetailFragment) : FragmentHolder(fragment) {

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun loadTopicPage(pageModel: PageModel, topicId: Long): TopicPageResult {
        val result = TopicPageResult()

        val topicApi = TopicApi()
        if (pageModel.isFirstPage) {
            result.topicItem = topicApi.getTopic(topicId)
        }
        // The mutable copy lets TopicDetailFragment insert the mission entry at index 0; a null
        // response leaves feedList null.
        result.feedList = FeedParser.toViewModels(topicApi.getTopicMoments(pageModel, topicId), false)?.toMutableList()

        return result
    }
}
