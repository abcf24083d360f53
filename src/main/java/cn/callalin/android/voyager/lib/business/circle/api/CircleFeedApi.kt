/*
 * Fetches feed pages for the circle and home screens; each method turns a PageModel into a GET
 * request and parses the response. getFeedContent pages by cursor: it sends the PageModel's
 * cursor, or 0 when empty, reads recommended users only on the first page, and writes the last
 * item's cursor back into pageModel.nextPageCursor for the next call. The home and video lists
 * page by page number instead.
 */
package cn.callalin.android.voyager.lib.business.circle.api

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.circle.CircleFeedContent
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.feedlist.model.HomeVideoModel
import cn.callalin.android.voyager.lib.business.ucenter.follow.RecommendUser

class CircleFeedApi: ApiConfig() {
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getFeedContent(pageModel: PageModel): CircleFeedContent {
        val cursor = if (StringUtils.isNotEmpty(pageModel.cursor)) {
            pageModel.cursor!!
        } else {
            "0"
        }
        val response = get("/api/open/feed/time-line.htm?cursor=$cursor&limit=20")

        // Recommended users are optional: a parse failure is logged and the content is built with
        // null.
        var recommendUserList: RecommendUser? = null
        if (pageModel.isFirstPage) {
            try {
                recommendUserList = response.getData("data.recommendUsers", RecommendUser::class.java)
            } catch (e: Exception) {
                LogUtils.error("CircleApi", e.message)
            }
        }

        var circleFeedList: List<FeedItem>?
        try {
            val rsp = response.parseFetchMoreResponse(FeedItem::class.java)
            circleFeedList = rsp.items
            val lastFeed = circleFeedList?.lastOrNull()
            // Example: items whose cursors are 105 then 98 set nextPageCursor to 98; an empty or
            // missing list gives null.
            val nextCursor = if (circleFeedList != null && lastFeed != null) {
                lastFeed.cursor
            } else {
                null
            }
            pageModel.nextPageCursor = nextCursor?.toString()
            // A null or empty cursor becomes the marker no-more rather than staying empty.
            if (StringUtils.isEmpty(pageModel.nextPageCursor)) {
                pageModel.nextPageCursor = "no-more"
            }
        } catch (e: Exception) {
            LogUtils.error("CircleApi", e.message)
            // Unlike recommended users, a feed parse failure is logged and rethrown, so the caller
            // gets no content for that page.
            throw e
        }

        return CircleFeedContent(circleFeedList, recommendUserList)
    }

    // 首页列表
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getHomePageFeeds(pageModel: PageModel): List<FeedItem> =
        get("/api/open/feed/home-page.htm?page=${pageModel.page}&limit=10")
            .getDataArray(FeedItem::class.java)

    // 视频列表
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun getHomeVideo(pageModel: PageModel): HomeVideoModel =
        get("/api/open/moment/video.htm?page=${pageModel.page}&limit=20")
            .getData(HomeVideoModel::class.java)

}
