/*
 * Holds one comment as a serializable bean: its ids, time, target object and type, text, author,
 * and the user it replies to.
 */
package cn.callalin.android.voyager.lib.business.comment.base

import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import java.io.Serializable

class Comment : Serializable {
    var commentId: Long = 0
    var time: Long = 0
    var objetcId: Long = 0
    var objectType: Int = 3
    var content: String = ""
    var type: Int = 1

    var replyCommentId: Long = 0
    var author: VygUserInfo? = null
    var repliedUser: VygUserInfo? = null

}
