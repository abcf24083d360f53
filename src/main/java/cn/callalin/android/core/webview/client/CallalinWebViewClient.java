/*
 * Decides which navigations the app handles itself. Tel URLs go to TelProtocol and URLs matched by
 * isMcWebUrl or isLubanUrl go to ProtocolHandler dispatch; the rest go to the page listener, the
 * delegate or the default behavior, in that order. When a page starts it stores the URL as the
 * title and asks FormInjectHelper to inject. When a page finishes it injects scripts and clears
 * history after the bundled error page. Load errors show that error page unless the page listener
 * handles them, and string-based request interception looks up InterceptorRegistry by host before
 * asking the delegate.
 */
package cn.callalin.android.core.webview.client;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.WebUtils;
import cn.callalin.android.core.webview.core.ProtocolContext;
import cn.callalin.android.core.webview.core.ProtocolHandler;
import cn.callalin.android.core.webview.core.WebChromeListener;
import cn.callalin.android.core.webview.core.WebClientListener;
import cn.callalin.android.core.webview.helper.FormInjectHelper;
import cn.callalin.android.core.webview.protocol.TelProtocol;
import cn.callalin.android.core.webview.protocol.urls.UrlHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Webview的WebViewClient，主要处理Url的重定向分发等，还会处理页面渲染相关，比如注入js一类
 */
public class CallalinWebViewClient extends WebViewClient {


    /**
     * 分发到不同的handler
     */
    private ProtocolHandler protocolHandler;
    /**
     * WebView的上下文
     */
    private ProtocolContext protocolContext;
    /**
     * 页面渲染过程中的辅助工具
     */
    private FormInjectHelper formInjectHelper;

    /**
     * Takes precedence over the delegate for URL overrides, and is the only receiver of page
     * start, page finish and SSL callbacks.
     */
    private WebChromeListener pageListener;
    /**
     * Used for URL overrides only when there is no pageListener. It is notified of every main load
     * error and is asked about string-URL interception when no registered interceptor matches.
     */
    private WebClientListener delegate;

    public CallalinWebViewClient(FormInjectHelper formInjectHelper, ProtocolHandler protocolHandler, ProtocolContext protocolContext) {
        // All three are required because the callbacks use protocolContext and protocolHandler
        // without null checks.
        if (formInjectHelper == null || protocolHandler == null || protocolContext == null) {
            throw new IllegalArgumentException("formInjectHelper, protocolHandler and protocolContext must not be null");
        }
        this.formInjectHelper = formInjectHelper;
        this.protocolHandler = protocolHandler;
        this.protocolContext = protocolContext;
    }

    /**
     * An exact string match, so the same asset URL with a query or fragment added is not treated
     * as the error page.
     */
    public static boolean isErrorPage(String url) {
        return "file:///android_asset/core/error_page/error.htm".equals(url);
    }

    /**
     * 根据处理结果，来确定是否需要重定向，webview将不再加载页面
     *
     * @param view WebView
     * @param url  页面Url
     * @return 返回值：是否处理拦截
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.debug("CallalinWebViewClient", "---------shouldOverrideUrlLoading------>" + url);
        // Starts as true so tel and protocol URLs are consumed and the WebView does not navigate
        // to them.
        boolean shouldOverrideUrlLoading = true;
        if (UrlHelper.isTelUrl(url)) {
            TelProtocol telProtocol = new TelProtocol(Uri.parse(url));
            telProtocol.handle(protocolContext);
        } else if (UrlHelper.isMcWebUrl(url) || UrlHelper.isLubanUrl(url)) {
            // These URLs are handed to the protocol dispatcher instead of being loaded.
            protocolHandler.dispatchCallback(url, protocolContext, "");
        } else {
            if (pageListener != null) {
                shouldOverrideUrlLoading = pageListener.shouldOverrideUrlLoading(view, url);
            } else if (delegate != null) {
                shouldOverrideUrlLoading = delegate.shouldOverrideUrlLoading(view, url);
            } else {
                shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
            }
        }
        return shouldOverrideUrlLoading;
    }

    /**
     * Url已经重定向并开始加载页面
     *
     * @param view    WebView
     * @param url     页面Url
     * @param favicon 标题栏icon
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtils.debug("CallalinWebViewClient", "---------onPageStarted------>" + url);
        // The URL stands as the title from the moment loading starts.
        protocolContext.setTitle(url);
        if (formInjectHelper != null) {
            formInjectHelper.injectPage(url);
        }
        if (pageListener != null) {
            pageListener.onPageStarted(view, url, favicon);
        }
    }

    /**
     * 页面加载结束
     *
     * @param view WebView
     * @param url  页面Url
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtils.debug("CallalinWebViewClient", "---------onPageFinished------>" + url);
        if (isErrorPage(url)) {
            // Leaves the error page as the only history entry, so going back cannot return to
            // pages loaded before it.
            view.clearHistory();
        }
        // Runs after every finished load, including the error page.
        WebUtils.injectScripts(view, url);
        if (pageListener != null) {
            pageListener.onPageFinished(view, url);
        }
    }

    /**
     * 页面发起请求加载资源
     *
     * @param view WebView
     * @param url  页面Url
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        LogUtils.debug("CallalinWebViewClient", "---------onLoadResource------>" + url);
        if (formInjectHelper != null) {
            formInjectHelper.injectResource(url, "");
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // A listener that takes this over must call proceed or cancel on the handler; the default
        // implementation cancels the load.
        if (pageListener != null) {
            pageListener.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The default implementation relays main-frame errors to the legacy overload below, where
        // the error-page logic lives.
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtils.debug("CallalinWebViewClient", "errorCode-->" + errorCode + "\ndescription-->"
                + description + "\nfailingUrl-->" + failingUrl);
        if (CallalinConfig.isDebuggable()) {
            if (5 == errorCode) {
                LogUtils.debug("CallalinWebViewClient", "请看看是不是开了代理...");
            }
        }
        // The listener returns true to claim the error; false, or no listener at all, loads the
        // bundled error page. The delegate is notified in either case.
        if (pageListener != null) {
            if (!pageListener.onReceivedError(view, errorCode, description, failingUrl)) {
                loadErrorPage(view);
            }
        } else {
            loadErrorPage(view);
        }
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * 在这里来拦截webview内的请求响应结果
     * @param view webview
     * @param url 页面加载的url
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // 按注册的host查找拦截器
        Map<String, WeakReference<InterceptorRegistry.RequestInterceptor>> interceptors = InterceptorRegistry.getInstance().getInterceptors();
        // The first registered host equal to the URL's host wins, and its interceptor's result is
        // returned without consulting the delegate. Matching is exact, so a subdomain of a
        // registered host does not match.
        if (CollectionUtils.isNotEmpty(interceptors)) {
            for (Map.Entry<String, WeakReference<InterceptorRegistry.RequestInterceptor>> entry : interceptors.entrySet()) {
                //获取当前路径url的host
                Uri parse = Uri.parse(url);
                // Interceptors are held weakly; one already collected yields null and is skipped.
                InterceptorRegistry.RequestInterceptor interceptor = interceptors.get(entry.getKey()).get();
                if (interceptor != null && entry.getKey().equals(parse.getHost())) {
                    return interceptor.intercept(url);
                }
            }
        }
        return delegate != null ? delegate.shouldInterceptRequest(view, url) : super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The default implementation forwards to the string overload above using the request's
        // URL, so the registry lookup applies there too.
        return super.shouldInterceptRequest(view, request);
    }

    private void loadErrorPage(WebView view) {
        // The same asset URL that isErrorPage recognizes, so onPageFinished can clear history once
        // it loads.
        view.loadUrl("file:///android_asset/core/error_page/error.htm");
    }

    public void setListener(WebChromeListener listener) {
        this.pageListener = listener;
    }

    public void setDelegate(WebClientListener delegate) {
        this.delegate = delegate;
    }
}
