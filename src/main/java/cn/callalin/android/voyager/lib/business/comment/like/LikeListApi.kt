/*
 * Fetches pages of liked content, with one method per content kind. Each public method passes its
 * FeedType code, the page, the page size and the model class to requestLikeList. requestLikeList
 * builds the query URL and hands it to getList, which parses the result into that class. Moments,
 * points and routes default to 20 items per page; column videos, places and articles need an
 * explicit limit.
 */
package cn.callalin.android.voyager.lib.business.comment.like

import android.net.Uri
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.business.column.list.ColumnListModel
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.ucenter.item.article.ArticleModel
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute

class LikeListApi : ApiConfig() {

    fun listMoments(page: Int, limit: Int = 20): List<Moment>? {
        return requestLikeList(FeedType.Content.MOMENT.type, page, limit, Moment::class.java)
    }

    fun listPoints(page: Int, limit: Int = 20): List<VygPoint>? {
        return requestLikeList(FeedType.Content.POINT.type, page, limit, VygPoint::class.java)
    }

    fun listRoutes(page: Int, limit: Int = 20): List<VygRoute>? {
        return requestLikeList(FeedType.Content.ROUTE.type, page, limit, VygRoute::class.java)
    }

    fun listColumnVideos(page: Int, limit: Int): List<ColumnListModel>? {
        return requestLikeList(FeedType.Content.COLUMN_VIDEO.type, page, limit, ColumnListModel::class.java)
    }

    fun listPlaces(page: Int, limit: Int): List<PlaceModel>? {
        return requestLikeList(FeedType.Content.PLACE.type, page, limit, PlaceModel::class.java)
    }

    fun listArticles(page: Int, limit: Int): List<ArticleModel>? {
        return requestLikeList(FeedType.Content.ARTICLE.type, page, limit, ArticleModel::class.java)
    }

    private fun <T> requestLikeList(type: Int, page: Int, limit: Int, clazz: Class<T>): List<T>? {
        // Uri.Builder appends each parameter in order with URL encoding, so with page 2 and limit
        // 20 the query ends in page=2&limit=20.
        val uriBuilder = Uri.parse("/api/open/like/list.htm").buildUpon()
        uriBuilder.appendQueryParameter("type", type.toString())
        uriBuilder.appendQueryParameter("page", page.toString())
        uriBuilder.appendQueryParameter("limit", limit.toString())
        val url = uriBuilder.build().toString()
        // The result may be null, and every public method passes it straight on to its caller.
        return getList(url, clazz)
    }
}
