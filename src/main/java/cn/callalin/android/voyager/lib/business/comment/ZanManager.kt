/*
 * Sends like and unlike requests and reports the results. zan stops early when there is no
 * network, otherwise it hands a ZanAuthCallback to AccountHelper.requireLogin. Its onLogin runs a
 * ZanTask through CallalinConfig.executeTask, and the task calls LikeApi. The result goes to the
 * optional per-call CommentCallback, and on success to every registered ZanCallback whose types
 * contain the content type. Both notifications are posted to the main thread, and the callbacks
 * list is shared across all requests.
 */
package cn.callalin.android.voyager.lib.business.comment

import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.business.comment.like.LikeApi
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter
import cn.callalin.android.voyager.lib.util.ToastUtils

object ZanManager {
    /**
     * Registered listeners stay here until removeCallback is called, and the list is read inside
     * main-thread posts.
     */
    private val callbacks = mutableListOf<ZanCallback>()

    fun addCallback(zanCallback: ZanCallback) {
        this.callbacks.add(zanCallback)
    }

    fun removeCallback(zanCallback: ZanCallback) {
        this.callbacks.remove(zanCallback)
    }

    /**
     * cancel is true to remove a like and false to add one.
     */
    fun zan(objectId: Long, cancel: Boolean, objType: FeedType.Content, callback: CommentCallback? = null) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请先打开wifi或流量开关")
            return
        }

        AccountHelper.requireLogin("", ZanAuthCallback(objType, objectId, cancel, callback))
    }

    private fun requestZan(type: Int, objectId: Long, cancel: Boolean): Boolean {
        return if (cancel) {
            LikeApi().removeLike(type, objectId)
        } else {
            LikeApi().addLike(type, objectId)
        }
    }

    class ZanAuthCallback(
        private val objType: FeedType.Content,
        private val objectId: Long,
        private val cancel: Boolean,
        private val callback: CommentCallback?) : AuthUserListenerAdapter() {

        override fun onLogin(authUser: AuthUser) {
            super.onLogin(authUser)
            CallalinConfig.executeTask(ZanTask())
        }

        inner class ZanTask : Runnable {
            private var success: Boolean = false

            override fun run() {
                try {
                    // Any exception leaves success false, so it is handled the same as a rejected
                    // request.
                    success = requestZan(objType.type, objectId, cancel)
                } catch (e: Exception) {
                }

                callback?.let {
                    // The per-call callback receives the outcome whether it succeeded or failed.
                    MainThreadUtils.post { it.onCommentUpdated(objectId, cancel, success) }
                }

                if (success) {
                    // Notify registered callbacks for this content type on the main thread
                    MainThreadUtils.post {
                        callbacks.filter { it.types.contains(objType) }
                                .forEach {
                                    // liked is the inverse of cancel, so a request with cancel
                                    // false reports liked as true.
                                    it.onZan(objectId, objType, !cancel)
                                }
                    }
                } else {
                    ToastUtils.showToast("点赞失败")
                }
            }
        }
    }
}
