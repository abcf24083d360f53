/*
 * Forwards a catalog selection from the page to the default EventBus as a CatalogSelectEvent.
 */
package cn.callalin.android.voyager.lib.framework.webview.handler

import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.framework.event.CatalogSelectEvent
import cn.callalin.android.voyager.lib.framework.webview.MessageEntity
import cn.callalin.android.voyager.lib.framework.webview.MessageInvoker
import cn.callalin.android.voyager.lib.framework.webview.VygWebView
import cn.callalin.android.voyager.lib.framework.webview.entity.CatalogSelectEntity
import de.greenrobot.event.EventBus

class CatalogSelectHandler : MessageInvoker.MessageHandler {

    override fun handle(entity: MessageEntity, content: Any?, activity: BaseActivity, webView: VygWebView) {
        // Content has this type only when the handler's pageClass is CatalogSelectEntity and
        // parsing succeeded. Any other content, including null, is ignored.
        if (content is CatalogSelectEntity) {
            EventBus.getDefault().post(CatalogSelectEvent(content))
        }
    }
}
