/*
 * Deletes a comment by id with a GET request and reports only whether the request succeeded.
 */
package cn.callalin.android.voyager.lib.business.comment.base.api

import cn.callalin.android.voyager.lib.base.api.ApiConfig

class CommentRemoveApi : ApiConfig() {
    fun removeComment(commentId: Long): Boolean {
        return get("/api/open/comment/remove.htm?commentId=$commentId").isSuccess
    }
}
