/*
 * Opens the message's string content as a URL through RouterFacade.
 */
package cn.callalin.android.voyager.lib.framework.webview.handler

import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.framework.webview.MessageEntity
import cn.callalin.android.voyager.lib.framework.webview.MessageInvoker
import cn.callalin.android.voyager.lib.framework.webview.VygWebView

class CopyTextHandler : MessageInvoker.MessageHandler {

    override fun handle(entity: MessageEntity, content: Any?, activity: BaseActivity, webView: VygWebView) {
        // Content that is not a string, such as null when the message had none, is ignored.
        if (content is String) {
            RouterFacade.openUrl(content)
        }
    }
}
