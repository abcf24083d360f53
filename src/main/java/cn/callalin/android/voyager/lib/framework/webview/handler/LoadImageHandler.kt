/*
 * Downloads a network image the page asked for and sends the message back with uri set to the
 * local file path.
 */
package cn.callalin.android.voyager.lib.framework.webview.handler

import android.view.View
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.imageload.ImageLoadCallback
import cn.callalin.android.voyager.lib.framework.webview.MessageEntity
import cn.callalin.android.voyager.lib.framework.webview.MessageInvoker
import cn.callalin.android.voyager.lib.framework.webview.VygWebView
import cn.callalin.android.voyager.lib.framework.webview.entity.LoadImageEntity
import cn.callalin.android.voyager.lib.util.UriUtils
import java.io.File

class LoadImageHandler : MessageInvoker.MessageHandler {

    private val tag = "LoadImageHandler"

    override fun handle(entity: MessageEntity, content: Any?, activity: BaseActivity, webView: VygWebView) {
        // Only LoadImageEntity content with a network URL is loaded. Anything else is ignored and
        // gets no reply.
        if (content != null &&
                content is LoadImageEntity &&
                UriUtils.isNetworkUrl(content.url)) {
            AsImage.ofFile(content.url)
                    .setCallback(object : ImageLoadCallback<File> {
                        override fun onLoadStarted(url: String?, view: View?) {
                            LogUtils.error(tag, "onLoadingStarted:$url")
                        }

                        override fun onLoadFailed(url: String?, view: View?, throwable: Throwable?): Boolean {
                            LogUtils.error(tag, "onLoadingFailed:$url")
                            return true
                        }

                        override fun onLoadSucceeded(url: String?, view: View?, file: File?): Boolean {
                            // A load that gives no file sends nothing back, so the page gets no
                            // reply.
                            if (file != null) {
                                content.uri = "file://${file.absolutePath}"
                                webView.sendWebviewEvent(entity.toJSONString())
                            }
                            return true
                        }
                    })
                    .load()
        }
    }
}
