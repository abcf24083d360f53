/*
 * Requests one page of topics from the open topic list endpoint and turns each returned TopicItem
 * into a TopicItemViewModel for the list.
 */
package cn.callalin.android.voyager.lib.business.topic.list

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItemViewModel

class TopicListFetcher : ApiConfig() {

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun fetchTopics(pageModel: PageModel): List<TopicItemViewModel>? {
        // The page number comes from the pagination model, while the page size is fixed at 20 per
        // request.
        val url = StringBuilder("/api/open/topic/list.htm")
                .append("?page=").append(pageModel.page)
                .append("&limit=").append(20)
        // `get` comes from ApiConfig; if it yields no data array the result is null, otherwise one
        // view model per item in order.
        return get(url.toString())
                .getDataArray(TopicItem::class.java)?.map { TopicItemViewModel(it) }
    }

}
