/*
 * Posts and deletes comments through blocking API calls that run under a loading dialog, and
 * broadcasts each success on EventBus. All reply calls share one pending Comment and one target id
 * held by the singleton. startReply checks login, fills in the target fields and opens an input
 * dialog that is prefilled with any unsent text. Submitting the dialog stores the text and runs
 * ReplySender. ReplySender clears the text only on success, so a failed draft reappears the next
 * time the dialog opens.
 */
package cn.callalin.android.voyager.lib.business.comment

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.comment.base.Comment
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentAddApi
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentRemoveApi
import cn.callalin.android.voyager.lib.framework.dialog.InputDialog
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.event.CommentDeletedEvent
import cn.callalin.android.voyager.lib.framework.event.CommentEvent
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus

object CommentPoster {
    /**
     * This Comment is reused by every reply, so a later startReply overwrites the target fields of
     * the previous one.
     */
    private var pendingComment = Comment()
    private var replyObjectId = 0L

    // Posts the pending comment while the loading dialog is shown
    private object ReplySender : LoadingDialogManager.Task {
        /**
         * The shared fields are read when the task runs, not when the dialog was opened.
         */
        override fun run() {
            try {
                val comment = CommentAddApi().addComment(CommentPoster.pendingComment, replyObjectId)
                // A null result counts as a failure, just like a thrown exception.
                if (comment != null) {
                    EventBus.getDefault().post(CommentEvent(pendingComment.objectType, replyObjectId, comment))
                    // The text is cleared only here, so after a failure the next input dialog
                    // still holds the unsent text.
                    pendingComment.content = ""
                    ToastUtils.showToast("回复成功")
                } else {
                    ToastUtils.showToast(R.string.vyg__comment_failed)
                }
            } catch (e: Exception) {
                LogUtils.error("CommentPoster", e.toString())
                ToastUtils.showToast(R.string.vyg__comment_failed)
            }
        }
    }

    private fun showPostingDialog() {
        LoadingDialogManager(CallalinConfig.getCurrentActivity())
                .show(ReplySender, "正在发表回复")
    }

    @JvmStatic
    fun startReply(objectType: Int, objectId: Long, replyCommentId: Long = 0L, repliedUser: VygUserInfo? = null) {
        // A true result stops the reply before any shared state is changed.
        if (AccountHelper.requireLogin("发表回复")) {
            return
        }

        replyObjectId = objectId
        pendingComment.objectType = objectType
        pendingComment.replyCommentId = replyCommentId
        pendingComment.repliedUser = repliedUser
        // A reply to an existing comment gets type 2. With the default replyCommentId of 0, the
        // comment gets type 1.
        if (replyCommentId > 0) {
            pendingComment.type = 2
        } else {
            pendingComment.type = 1
        }

        // The hint is shown only when a user is being replied to, for example "回复@" followed by
        // that user's nickname.
        val hintText = if (pendingComment.repliedUser != null) "回复@" + pendingComment.repliedUser!!.nickName else null
        InputDialog({
            pendingComment.content = it
            showPostingDialog()
        }, CallalinConfig.getCurrentActivity(), pendingComment.content, hintText).show()
    }

    @JvmStatic
    fun deleteReply(index: Int, time: Long, commentId: Long) {
        if (AccountHelper.requireLogin("删除回复")) {
            return
        }
        // Deleting does not touch the pending comment; index and time are only passed through to
        // the event.
        LoadingDialogManager(CallalinConfig.getCurrentActivity()).show(object : LoadingDialogManager.Task {
            override fun run() {
                try {
                    if (CommentRemoveApi().removeComment(commentId)) {
                        EventBus.getDefault().post(CommentDeletedEvent(index, time, commentId))
                    } else {
                        ToastUtils.showToast("删除失败")
                    }
                } catch (e: Exception) {
                    LogUtils.error("CommentPoster", e.toString())
                    ToastUtils.showToast("删除失败")
                }
            }
        }, "正在删除回复")
    }
}
