/*
 * Fetches one page of road book feed items, ten per page, using the PageModel's page number and
 * parsing the data array into FeedItem objects.
 */
package cn.callalin.android.voyager.lib.business.circle.api

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem

class RoadBookApi: ApiConfig() {
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getRoadBookFeeds(pageModel: PageModel): List<FeedItem> =
            get("/api/open/feed/road-book.htm?page=${pageModel.page}&limit=10")
                    .getDataArray(FeedItem::class.java)
}
