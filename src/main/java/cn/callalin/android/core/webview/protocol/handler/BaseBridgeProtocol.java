/*
 * Base for protocols that answer JS bridge calls; it stores the bridge and lets each subclass
 * register its functions.
 */
package cn.callalin.android.core.webview.protocol.handler;

import cn.callalin.android.core.webview.core.JsBridge;
import cn.callalin.android.core.webview.core.CallalinWebView;

public abstract class BaseBridgeProtocol extends BaseProtocol {

    protected JsBridge bridge;

    public BaseBridgeProtocol(CallalinWebView webView, JsBridge bridge) {
        super(webView);
        this.bridge = bridge;
        // Runs inside the constructor, before subclass field initializers, so registration can
        // rely only on webView and bridge.
        registerHandlers();
    }

    /**
     * 注册响应方法
     */
    protected abstract void registerHandlers();
}
