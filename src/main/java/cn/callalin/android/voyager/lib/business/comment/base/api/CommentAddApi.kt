/*
 * Posts a new comment as a multipart form built from a Comment and a target object id, and returns
 * the Comment parsed from the response data.
 */
package cn.callalin.android.voyager.lib.business.comment.base.api

import cn.callalin.android.core.http.HttpParam
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.business.comment.base.Comment

class CommentAddApi : ApiConfig() {
    fun addComment(comment: Comment, objectId: Long): Comment? {
        val tempPaamList = mutableListOf<HttpParam>()
        // objId comes from the objectId argument, not from the comment's own objetcId field.
        tempPaamList.add(HttpParam("objId", "${objectId}"))
        tempPaamList.add(HttpParam("objType", "${comment.objectType}"))
        tempPaamList.add(HttpParam("content", comment.content))
        tempPaamList.add(HttpParam("type", "${comment.type}"))
        tempPaamList.add(HttpParam("replyCommentId", "${comment.replyCommentId}"))
        // The two reply-user fields are sent only when repliedUser is set; otherwise the form
        // omits them.
        if (comment.repliedUser != null) {
            tempPaamList.add(HttpParam("replyUserId", comment.repliedUser!!.uid))
            tempPaamList.add(HttpParam("replyWxToken", comment.repliedUser!!.wxToken))
        }
        val result = postMultipart("/api/open/comment/add.htm", tempPaamList)
        return result.getData(Comment::class.java)
    }
}
