/*
 * Runs one parsed web message through the handler class named in its WebPageConfig, logging any
 * failure.
 */
package cn.callalin.android.voyager.lib.framework.webview

import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.base.BaseActivity

class MessageInvoker(private val handler: WebPageConfig,
                     private val entity: MessageEntity,
                     private val activity: BaseActivity,
                     private val webView: VygWebView) {

    private val tag = "MessageHandler"

    fun invoke() {
        try {
            // A fresh handler is built by reflection on each call, so the class needs a
            // no-argument constructor. A null handlerClass does nothing, and a class that is not a
            // MessageHandler fails the cast, which lands in the catch below.
            val msgHandler = handler.handlerClass?.newInstance() as MessageHandler?
            msgHandler?.handle(entity, entity.content, activity, webView)
        } catch (ex: Throwable) {
            LogUtils.error(tag, ex.localizedMessage)
        }
    }

    interface MessageHandler {
        fun handle(entity: MessageEntity, content: Any?, activity: BaseActivity, webView: VygWebView)
    }
}
