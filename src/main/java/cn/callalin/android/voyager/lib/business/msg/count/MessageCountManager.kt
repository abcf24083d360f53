/*
 * Keeps an in-memory snapshot of message counts loaded from MessageRepository on a background
 * task, and posts every change to registered listeners through ToastUtils.post. loadAsync fills
 * the snapshot, notifies, then posts the caller's callback. The clear methods zero fields on that
 * same snapshot and notify. Only resetAllCounts also runs a background task that clears messages
 * in the repository. Until a load succeeds the snapshot is null, so clears change nothing and
 * notify no one.
 */
package cn.callalin.android.voyager.lib.business.msg.count

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.business.msg.MessageRepository

object MessageCountManager {

    private var countModel: MessageCountModel? = null

    /**
     * A set, so adding the same listener twice registers it only once.
     */
    private val listeners: MutableSet<MessageCountListener> = mutableSetOf()

    fun addListener(messageChangeListener: MessageCountListener) {
        listeners.add(messageChangeListener)
    }

    fun removeListener(messageChangeListener: MessageCountListener) {
        listeners.remove(messageChangeListener)
    }

    /**
     * 异步加载各类消息的数量
     */
    @JvmStatic
    fun loadAsync(callback: Runnable?) {
        CallalinConfig.executeTask(Runnable {
            // On failure the previous snapshot stays and no notification is sent.
            try {
                countModel = MessageRepository().getMessageCount()
                notifyListeners()
            } catch (e: Exception) {
                // ignore
            }
            // Posted even when loading failed, so the callback always runs.
            ToastUtils.post(Runnable {
                callback?.run()
            })
        })
    }

    fun clearAll() {
        resetAllCounts()
    }

    /**
     * 清空赞、评论和通知消息的数量
     */
    fun resetAllCounts() {
        countModel?.likeMsgCnt = 0
        countModel?.commentMsgCnt = 0
        countModel?.noticeMsgCnt = 0

        // The local counts are zeroed and announced without waiting for this task, and a failed
        // clear is ignored.
        CallalinConfig.executeTask(ClearMessageTask)

        notifyListeners()
    }

    /**
     * 清空赞消息的数量
     */
    fun clearLikeCount() {
        countModel?.likeMsgCnt = 0
        notifyListeners()
    }

    /**
     * 清空评论消息的数量
     */
    fun clearCommentCount() {
        countModel?.commentMsgCnt = 0
        notifyListeners()
    }

    /**
     * 清空通知消息的数量
     */
    fun clearNoticeCount() {
        countModel?.noticeMsgCnt = 0
        notifyListeners()
    }

    /**
     * 清空 tmlCnt 的数量
     */
    fun clearTmlCount() {
        // resetAllCounts leaves tmlCnt unchanged, so only this method zeroes it.
        countModel?.tmlCnt = 0
        notifyListeners()
    }

    private fun notifyListeners() {
        countModel?.let {
            // The task holds the same model object that the clears mutate, so listeners read its
            // values as they are when the task runs.
            ToastUtils.post(NotifyListenersTask(it))
        }
    }

    private class NotifyListenersTask(private val countModel: MessageCountModel) : Runnable {
        override fun run() {
            listeners.forEach {
                it.onCountUpdated(countModel)
            }
        }
    }

    private object ClearMessageTask : Runnable {
        override fun run() {
            try {
                MessageRepository().clearMessages()
            } catch (e: Exception) {
                // ignore
            }
        }
    }

}
