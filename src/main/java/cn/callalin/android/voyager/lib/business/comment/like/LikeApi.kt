/*
 * Adds or removes a like on a piece of content through GET requests; each named wrapper fixes the
 * FeedType content code and delegates to addLike or removeLike, which return only the success
 * flag.
 */
package cn.callalin.android.voyager.lib.business.comment.like

import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.business.feedlist.FeedType

class LikeApi : ApiConfig() {
    fun likePoint(pointId: Long): Boolean {
        return addLike(FeedType.Content.POINT.type, pointId)
    }

    fun unlikePoint(parseLong: Long): Boolean {
        return removeLike(FeedType.Content.POINT.type, parseLong)
    }

    fun likeRoute(routeId: Long): Boolean {
        return addLike(FeedType.Content.ROUTE.type, routeId)
    }

    fun unlikeRoute(parseLong: Long): Boolean {
        return removeLike(FeedType.Content.ROUTE.type, parseLong)
    }

    /**
     * Column videos, places and articles have only unlike wrappers here; they can be liked by
     * calling addLike with the matching type code.
     */
    fun unlikeColumnVideo(parseLong: Long): Boolean {
        return removeLike(FeedType.Content.COLUMN_VIDEO.type, parseLong)
    }

    fun unlikePlace(parseLong: Long): Boolean {
        return removeLike(FeedType.Content.PLACE.type, parseLong)
    }

    fun unlikeArticle(parseLong: Long): Boolean {
        return removeLike(FeedType.Content.ARTICLE.type, parseLong)
    }


    /**
     * type selects the content kind and objectId the item; both are numbers written straight into
     * the query string.
     */
    fun addLike(type: Int, objectId: Long): Boolean {
        val httpResult = get("/api/open/like/add.htm?type=$type&objId=$objectId")
        return httpResult.isSuccess
    }

    fun removeLike(type: Int, objectId: Long): Boolean {
        val httpResult = get("/api/open/like/remove.htm?type=$type&objId=$objectId")
        return httpResult.isSuccess
    }
}
