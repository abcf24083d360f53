/*
 * Drives one web view through the page lifecycle and relays script calls. Calls to the applet host
 * go to PageProtocol for events and state saving. Other calls run on the web view's
 * ProtocolHandler, and any reply is queued for the page to fetch. Lifecycle events raised before
 * the script has named its callback wait in callbackDataList until the first event call flushes
 * them. Destroying the web view is deferred; if it has already happened, createContentView
 * rebuilds the view, its bridges and the bus listener.
 */
package cn.callalin.android.core.webview.core.page;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.ui.page.Page;
import cn.callalin.android.core.ui.page.PageActivity;
import cn.callalin.android.core.ui.page.PageArgument;
import cn.callalin.android.core.ui.page.PageNavigator;
import cn.callalin.android.core.ui.page.PageState;
import cn.callalin.android.core.ui.page.PageView;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.WebUtils;
import cn.callalin.android.core.webview.WebViewEventBus;
import cn.callalin.android.core.webview.core.JsBridge;
import cn.callalin.android.core.webview.core.CallalinWebView;
import cn.callalin.android.core.webview.core.ProtocolDataListener;
import cn.callalin.android.core.webview.core.ProtocolHandler;
import cn.callalin.android.core.webview.core.ThirdJsBridgeManager;
import cn.callalin.android.core.webview.core.WebClientListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Page hosting one CallalinWebView. JS calls native through MCProtocolAndroidExecute.exec. Native
 * queues replies and calls window.MCProtocolCallback(), and JS then pulls them with
 * MCProtocolAndroidCallback.getData.
 */
public class WebViewPage implements Page, ProtocolDataListener, WebClientListener {

    private static final String TAG = "WebViewPage";

    /**
     * Both are set only in onCreate; hideLoadingView, updateTheme and onReceivedError use them and
     * so need onCreate to have run.
     */
    private PageView pageView;
    private PageNavigator pageManager;

    /**
     * Taken from the web view on the first non-applet exec; until then onCallbackDataAdded ignores
     * every bus event.
     */
    private ProtocolHandler protocolHandler;

    private CallalinWebView webView;
    private PageProtocol protocol;
    /**
     * Filled when the page's save-state call arrives, and returned by doSaveInstanceState.
     */
    private PageData savePageData = new PageData();
    /**
     * Holds events raised before the callback name is known. The list is also the lock that orders
     * buffering against flushing.
     */
    private List<ProtocolMessage> callbackDataList = new ArrayList<>();

    /**
     * Does its work only while webView is non-null, so a second run is a no-op. Setting webView to
     * null tells createContentView to rebuild.
     */
    private Runnable destroyWebView = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                webView.destroy();
                webView = null;

                WebViewEventBus.getInstance().unregisterListener(protocolCallbackDataAddedListener);
            }
        }
    };

    /**
     * The bus carries results for every web view. Matching on webView.hashCode() picks this page's
     * own results, because exec passes that same hash as a string to invokeBridge. A null
     * callbackData is only logged.
     */
    private WebViewEventBus.ProtocolCallbackDataListener protocolCallbackDataAddedListener = new WebViewEventBus.ProtocolCallbackDataListener() {
        @Override
        public void onCallbackDataAdded(String callbackName, String callbackData, int webviewHash) {
            if (protocolHandler != null && webviewHash == webView.hashCode()) {
                if (callbackData != null) {
                    String callbackJson = protocolHandler.buildCallbackJson(callbackName, callbackData);
                    protocol.enqueueData(callbackJson);
                }
                LogUtils.debug("d", callbackName + "--" + callbackData);
            }
        }
    };

    /**
     * initWebView must run first, because addWebJs and addThirdJsBridge attach to the web view it
     * creates.
     */
    public WebViewPage() {
        initWebView();

        protocol = new PageProtocol(this);
        protocol.setProtocolListener(this);

        addWebJs();
        addThirdJsBridge();

        WebViewEventBus.getInstance().registerListener(protocolCallbackDataAddedListener);
    }

    /**
     * Attaches the globally registered bridges; this runs again on every rebuilt web view.
     */
    private void addThirdJsBridge() {
        List<JsBridge> callbacks = ThirdJsBridgeManager.getInstance().getCallbacks();
        if (CollectionUtils.isNotEmpty(callbacks)) {
            for (JsBridge bridge : callbacks) {
                webView.attachBridge(bridge);
            }
        }
    }

    /**
     * Attaches only to the current web view; after it is destroyed and rebuilt, bridges added here
     * are not attached again.
     */
    public void addJsBridge(JsBridge bridge) {
        if (webView == null) {
            LogUtils.debug(WebViewPage.TAG, "WebView is null.Can not add the JsBridge.");
            return;
        }
        webView.attachBridge(bridge);
    }

    /**
     * Appends an applet tag to the common user agent; set on each new web view in initWebView.
     */
    private String getWebViewUserAgent() {
        return WebUtils.getUserAgent() + " (MCApplet v3)";
    }

    class ProtocolDataBridge {
        @JavascriptInterface
        public String getData() {
            // Runs on the script bridge thread, not the main thread, and hands back the next item
            // PageProtocol has queued.
            String data = protocol.pollProtocolData();
            LogUtils.debug(TAG, "MCProtocolAndroidCallback.getData, data--->\n" + data);
            return data;
        }
    }

    class ProtocolExecBridge {
        @JavascriptInterface
        public String exec(final String url, final String callbackName) {
            LogUtils.debug(TAG, "protocol url : " + url + "--|--callbackName :" + callbackName);
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(callbackName)) {
                return "";
            }
            Uri uri = Uri.parse(url);

            // The fallback callback name is recorded on every applet-host call, whether or not it
            // is an event call.
            if ("applet.luban.callalin.cn".equals(uri.getHost())) {
                protocol.setFallbackCallbackName(callbackName);
                if (protocol.isEventUri(uri)) {
                    // Setting the name and flushing happen under the same lock that onCreate and
                    // doResume hold while checking the name. So no message can be added after the
                    // flush and left behind.
                    synchronized (callbackDataList) {
                        protocol.setCallbackName(callbackName);
                        sendWebCallback();
                    }
                } else {
                    protocol.handleUri(uri);
                    if (protocol.isSaveInstanceStateUri(uri)) {
                        savePageData.setPageJsonData(protocol.getSavedInstanceData());
                        // Cancels the 2-second delayed destroy from doDestroy and posts it to run
                        // right away on the main thread once the state is stored.
                        ToastUtils.getMainHandler().removeCallbacks(destroyWebView);
                        ToastUtils.post(destroyWebView);
                    }
                }
            } else {
                webView.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the task, because the web view may have been
                        // destroyed between queuing and running.
                        if (webView == null) {
                            return;
                        }

                        ProtocolHandler protocolHandler = webView.getProtocolHandler();
                        if (protocolHandler == null) {
                            return;
                        }
                        WebViewPage.this.protocolHandler = protocolHandler;

                        String callbackData = protocolHandler.invokeBridge(url, callbackName, String.valueOf(webView.hashCode()));
                        if (callbackData != null) {
                            String callbackJson = protocolHandler.buildCallbackJson(callbackName, callbackData);
                            protocol.enqueueData(callbackJson);
                        }
                    }
                });
            }
            return null;
        }
    }

    /**
     * The argument must be a WebPageArgument, because of the cast. The protocol is given only the
     * host of its URL. The error-page retry loads the argument's URL, not whatever URL is current.
     */
    @Override
    public View createContentView(final PageArgument argument) {
        if (argument == null) {
            throw new IllegalArgumentException("argument must not be null.");
        }
        final WebPageArgument webArgument = (WebPageArgument) argument;
        // 界面销毁
        if (webView == null) {
            initWebView();
            addWebJs();
            addThirdJsBridge();
            WebViewEventBus.getInstance().registerListener(protocolCallbackDataAddedListener);
        }

        protocol.setPageUrl(Uri.parse(webArgument.getUrl()).getHost());

        webView.loadUrl(webArgument.getUrl());
        webView.setOnErrorPageClickListener(new CallalinWebView.OnErrorPageClickListener() {
            @Override
            public void onErrorPageClick() {
                webView.loadUrl(webArgument.getUrl());
            }
        });

        return webView;
    }

    private void addWebJs() {
        // Each call makes new bridge objects; it runs once per web view instance.
        webView.addJavascriptInterface(new ProtocolDataBridge(), "MCProtocolAndroidCallback");
        webView.addJavascriptInterface(new ProtocolExecBridge(), "MCProtocolAndroidExecute");
    }

    /**
     * Uses the current activity as context. Contents debugging is process-wide and is turned on
     * only on KitKat or later, and only when the app is debuggable.
     */
    private void initWebView() {
        webView = new CallalinWebView(CallalinConfig.getCurrentActivity());
        webView.getSettings().setUserAgentString(getWebViewUserAgent());
        webView.setWebViewPageController(this);
        webView.requestFocusFromTouch();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ((webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    boolean isSelf() {
        // True only when the page view sits directly in a PageActivity.
        return (pageView != null
                && pageView.getContext() instanceof PageActivity);
    }

    void updateTheme(WebPageArgument argument) {
        PageThemeApplier.applyTheme(pageView, argument, pageManager, webView);
    }

    void keyboard(boolean isShow, String content) {
        InputMethodManager inputMethodManager = (InputMethodManager) CallalinConfig.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // toggleSoftInput flips the keyboard's current state rather than forcing it visible;
        // hiding uses the web view's window token.
        if (isShow) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
    }

    void hideLoadingView() {
        // The GONE check means that once one caller, such as the 5-second timer or
        // onReceivedError, has hidden the view, later calls do nothing. Otherwise the view fades
        // out over 300 ms and is destroyed when the animation ends.
        if (pageView.getLoadingView().getVisibility() != View.GONE) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(300);
            pageView.getLoadingView().setAnimation(animation);
            pageView.getLoadingView().setVisibility(View.GONE);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pageView.getLoadingView().destroy();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    String getCurrentUrl() {
        return webView.getUrl();
    }

    public void sendBackEvent() {
        // Back is sent with null data.
        protocol.sendEvent(new ProtocolMessage("onBack", null));
    }

    @Override
    public void onCreate(Context context, PageNavigator pageManager, PageView pageView) {
        this.pageView = pageView;
        this.pageManager = pageManager;
        protocol.setPageManager(pageManager);

        // With a status bar of 48 and navigation enabled, the data is
        // {"first":true,"statusBarHeight":48}; otherwise it is {"statusBarHeight":48}. Only the
        // enabled case shows the loading page, which is hidden after 5 seconds at the latest.
        ProtocolMessage message = new ProtocolMessage("onCreate", null);
        int statusBarHeight = DeviceUtils.getStatusBarHeight();
        if (pageManager.isEnabled()) {
            message.setData("{\"first\":true," + "\"statusBarHeight\":" + statusBarHeight + "}");
            pageView.getLoadingView().setVisibility(View.VISIBLE);
            pageView.getLoadingView().loadUrl("file:///android_asset/core/applet_loading/loading.html");

            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingView();
                }
            }, 5000);
        } else {
            message.setData("{" + "\"statusBarHeight\":" + statusBarHeight + "}");
        }
        synchronized (callbackDataList) {
            if (protocol.getCallbackName() == null) {
                callbackDataList.add(message);
            } else {
                protocol.sendEvent(message);
            }
        }
    }

    @Override
    public void doPause() {
        protocol.sendEvent(new ProtocolMessage("onPause", null));
    }

    @Override
    public void doResume(PageArgument argument) {
        // Same buffering rule as onCreate; the theme is applied again only when the argument
        // carries a config.
        synchronized (callbackDataList) {
            if (protocol.getCallbackName() == null) {
                callbackDataList.add(new ProtocolMessage("onResume", null));
            } else {
                protocol.sendEvent(new ProtocolMessage("onResume", null));
            }
        }
        if (argument instanceof WebPageArgument) {
            if (((WebPageArgument) argument).isHasConfig()) {
                updateTheme((WebPageArgument) argument);
            }
        }
    }

    /**
     * Destruction waits 2 s on the main handler. A save-state call in that time replaces it with
     * an immediate run.
     */
    @Override
    public void doDestroy() {
        // 延迟销毁WebView
        ToastUtils.postDelayed(destroyWebView, 2000);
    }

    /**
     * Returns at once, before the page answers the event. It returns the same PageData instance
     * that the later save-state call fills in, so its content depends on when the caller reads it.
     */
    @Override
    public PageState doSaveInstanceState() {
        protocol.sendEvent(new ProtocolMessage("onSaveInstanceState", null));
        return savePageData;
    }

    /**
     * Always buffered, whether or not a callback name is known, so it is delivered on the page's
     * next event call.
     */
    @Override
    public void doRestoreInstanceState(PageState state) {
        if (state != null) {
            PageData pageData = (PageData) state;
            synchronized (callbackDataList) {
                callbackDataList.add(new ProtocolMessage("onRestoreInstanceState", pageData.getPageJsonData()));
            }
        }
    }

    /**
     * loadUrl has to run on the main thread, so calls from other threads are posted there. webView
     * is checked on both paths because it may already be destroyed.
     */
    private void notifyWebDataChanged() {
        if (ToastUtils.isMainThread()) {
            if (webView != null) {
                webView.loadUrl("javascript:window.MCProtocolCallback()");
            }
        } else {
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (webView != null) {
                            webView.loadUrl("javascript:window.MCProtocolCallback()");
                        }
                    } catch (Exception e) {
                        LogUtils.error("e", e);
                    }
                }
            });
        }
    }

    /**
     * Sends the buffered events in the order they were added, then empties the list; the lock is
     * reentrant with the one held in exec.
     */
    private void sendWebCallback() {
        synchronized (callbackDataList) {
            for (ProtocolMessage message : callbackDataList) {
                protocol.sendEvent(message);
            }
            callbackDataList.clear();
        }
    }

    @Override
    public void onProtocolDataChanged() {
        notifyWebDataChanged();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return AsteroidResourceLoader.loadResponse(url);
    }

    /**
     * Always returns true, so the web view never navigates by itself. The same URL reloads, an
     * applet URL opens a new page through AsteroidManager, and anything else goes to
     * WebUtils.openUrl.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.equals(webView.getUrl())) {
            view.reload();
        } else if (AsteroidResourceLoader.isAsteroidUrl(url)) {
            AsteroidManager.getInstance().open(view.getContext(), url);
        } else {
            WebUtils.openUrl(view.getContext(), url);
        }
        return true;
    }

    @Override
    public boolean needShowAlertOnOtherActivity() {
        return true;
    }

    /**
     * Hides the loading view at once, without the fade, and returns false.
     */
    @Override
    public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        pageView.getLoadingView().setVisibility(View.GONE);
        return false;
    }

    public boolean ready() {
        return protocol.getReady();
    }
}
