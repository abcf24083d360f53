/*
 * Holds the per-view state that protocol handling reads and writes: the current URL, page title,
 * last callback name, a shared data string and the dispatcher, all bound to one CallalinWebView
 * given at construction. WebViewController sets the current URL and the data string from URL
 * parameters, and ProtocolHandler records each dispatched callback here.
 */
package cn.callalin.android.core.webview.core;

import cn.callalin.android.core.webview.protocol.dispatcher.ProtocolDispatcher;

public class ProtocolContext {
    private String currentUrl;
    private String title;
    private String lastCallback;
    private ProtocolDispatcher protocolHandler;
    private String data;
    private CallalinWebView webView;

    public ProtocolContext(CallalinWebView view) {
        this.webView = view;
        // A new dispatcher is created for each context, so getProtocolHandler returns non-null
        // until a caller replaces it through setProtocolHandler.
        setProtocolHandler(new ProtocolDispatcher());
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLastCallback(String call) {
        this.lastCallback = call;
    }

    public void setProtocolHandler(ProtocolDispatcher dispatcher) {
        this.protocolHandler = dispatcher;
    }

    public void setData(String data) {
        this.data = data;
    }

    public ProtocolDispatcher getProtocolHandler() {
        return protocolHandler;
    }

    public String getData() {
        return data;
    }

    public CallalinWebView getWebView() {
        return webView;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public String getTitle() {
        return title;
    }

}
