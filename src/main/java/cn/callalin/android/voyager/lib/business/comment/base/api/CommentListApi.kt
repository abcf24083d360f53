/*
 * Fetches one page of comments for a moment, column video or article; each wrapper passes its
 * FeedType content code to requestComments, which sends a GET and parses the data array.
 */
package cn.callalin.android.voyager.lib.business.comment.base.api

import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.business.comment.base.Comment
import cn.callalin.android.voyager.lib.business.feedlist.FeedType

class CommentListApi : ApiConfig() {
    fun listMomentComments(momentId: Long, page: Int): List<Comment> {
        return requestComments(FeedType.Content.MOMENT.type, momentId, page)
    }

    fun listColumnVideoComments(objectId: Long, page: Int): List<Comment> {
        return requestComments(FeedType.Content.COLUMN_VIDEO.type, objectId, page)
    }

    fun listArticleComments(articleId: Long, page: Int): List<Comment> {
        return requestComments(FeedType.Content.ARTICLE.type, articleId, page)
    }

    fun requestComments(type: Int, objectId: Long, page: Int): List<Comment> {
        // The page size is fixed at 10, and the page number is used as given.
        val result = get("/api/open/comment/list.htm?objType=$type&objId=$objectId&page=${page}&limit=10")
        return result.getDataArray(Comment::class.java)
    }
}
