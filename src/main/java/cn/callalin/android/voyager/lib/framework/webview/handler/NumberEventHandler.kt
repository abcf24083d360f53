/*
 * Posts an integer sent by the page to the default EventBus as an IntValueEvent.
 */
package cn.callalin.android.voyager.lib.framework.webview.handler

import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.framework.event.IntValueEvent
import cn.callalin.android.voyager.lib.framework.webview.MessageEntity
import cn.callalin.android.voyager.lib.framework.webview.MessageInvoker
import cn.callalin.android.voyager.lib.framework.webview.VygWebView
import de.greenrobot.event.EventBus

class NumberEventHandler : MessageInvoker.MessageHandler {

    override fun handle(entity: MessageEntity, content: Any?, activity: BaseActivity, webView: VygWebView) {
        // Content is an Int only when the handler's pageClass is Integer, so content "5" is parsed
        // to 5. Any other content is ignored.
        if (content is Int) {
            EventBus.getDefault().post(IntValueEvent(content))
        }
    }
}
