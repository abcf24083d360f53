/*
 * Web view that carries messages both ways. The page calls sendMessage on the "voyagerApp" object,
 * which forwards to the registered MessageCallback, and sendWebviewEvent calls
 * window.receiveMessage in the page. After destroy, both directions stop.
 */
package cn.callalin.android.voyager.lib.framework.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.core.webview.core.CallalinWebView

class VygWebView(context: Context, attr: AttributeSet) : CallalinWebView(context, attr) {

    private var callback: MessageCallback? = null

    init {
        // The page reaches JsBridge as window.voyagerApp.
        addJavascriptInterface(JsBridge(), "voyagerApp")
        CallalinWebView.setWebContentsDebuggingEnabled(CallalinConfig.isDebuggable())
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
    }

    private var destroyed = false

    fun setCallback(callback: MessageCallback) {
        this.callback = callback
    }

    fun sendWebviewEvent(message: String) {
        if (!destroyed) {
            if (CallalinConfig.isDebuggable()) {
                LogUtils.error("MessageParser", "sendMessageToWeb:$message")
            }
            // The message is pasted in as a JavaScript argument, so it must be a valid expression:
            // {"type":"a"} yields javascript:window.receiveMessage({"type":"a"}).
            val s = "javascript:window.receiveMessage($message)"
            if (ToastUtils.isMainThread()) {
                loadUrl(s)
            } else {
                ToastUtils.post(Runnable {
                    // Checked again because the web view may be destroyed before the posted call
                    // runs.
                    if (!destroyed) {
                        loadUrl(s)
                    }
                })
            }
        }
    }

    override fun destroy() {
        super.destroy()
        destroyed = true
        callback = null
    }

    inner class JsBridge {
        /**
         * Android calls JavaScript interface methods on a thread other than the UI thread.
         */
        @JavascriptInterface
        fun sendMessage(message: String) {
            if (!destroyed) {
                callback?.onMessage(message)
            }
        }
    }

    interface MessageCallback {
        fun onMessage(message: String)
    }
}
