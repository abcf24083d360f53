/*
 * WebView set up for pages that call native code through JavaScript bridges and custom protocols.
 * Construction runs in a fixed order: settings and JavaScript interfaces, removal of platform
 * bridges, the ProtocolHandler and ProtocolContext, both clients, an error-page touch handler,
 * then the core JsBridge plus bridges and functions from ThirdJsBridgeManager. Pages request data
 * through mcAndroidWebview1, which hands work to one background thread, and read results through
 * mcAndroidWebview2. Lifecycle changes reach the page as webviewEvent callbacks, and
 * PageEventDispatcher hears of creation and destruction, using the hash code as page id.
 */
package cn.callalin.android.core.webview.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RestrictTo;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import cn.callalin.android.core.api.params.CommonParamsProvider;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.config.RemoteConfigManager;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.WebUtils;
import cn.callalin.android.core.webview.client.CallalinChromeClient;
import cn.callalin.android.core.webview.client.CallalinWebViewClient;
import cn.callalin.android.core.webview.helper.FormInjectHelper;
import cn.callalin.android.core.webview.helper.RecordHelper;
import cn.callalin.android.core.webview.protocol.ProtocolConstants;
import cn.callalin.android.core.webview.protocol.handler.HttpProtocol;
import cn.callalin.android.core.webview.protocol.handler.MediaProtocolHandler;
import cn.callalin.android.core.webview.protocol.handler.ShareProtocolHandler;
import cn.callalin.android.core.webview.protocol.handler.SystemProtocol;
import cn.callalin.android.core.webview.protocol.handler.UserProtocol;
import cn.callalin.android.core.webview.protocol.handler.WebProtocol;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallalinWebView extends BaseWebView implements ProtocolDataListener {
    private ProtocolHandler protocolHandler;
    /**
     * Single worker thread, so bridge requests and executeTask jobs run one at a time in
     * submission order.
     */
    private ExecutorService executor;

    private CallalinWebViewClient client;
    private CallalinChromeClient chromeClient;

    /**
     * Caller-supplied listener; while null, downloads go to MiscUtils.startDownload.
     */
    private DownloadListener downloadListener;
    private JsBridge jsBridge;
    private OnErrorPageClickListener errorPageClickListener;
    private ProtocolContext protocolContext;

    private FormInjectHelper formInjectHelper = new FormInjectHelper();
    private RecordHelper recordHelper = new RecordHelper();

    public CallalinWebView(Context context) {
        super(context);
        init();
    }

    public CallalinWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallalinWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CallalinWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Shared by all four constructors; the steps depend on each other as noted below.
     */
    private void init() {
        executor = Executors.newSingleThreadExecutor();
        addJsInterfaces();
        // Must follow addJsInterfaces: configureSettings turns file access on and these calls turn
        // it off again, so it ends up off.
        removeDefaultJsInterfaces();

        // Created after the JavaScript interfaces are added; their methods read protocolHandler
        // only when a page calls them.
        protocolHandler = new ProtocolHandler();
        // ProtocolHandler reports data changes back through onProtocolDataChanged.
        protocolHandler.setListener(this);
        protocolContext = new ProtocolContext(this);

        // Initialised before the client that receives it is built.
        formInjectHelper.init();
        client = new CallalinWebViewClient(formInjectHelper, protocolHandler, protocolContext);
        chromeClient = new CallalinChromeClient();
        setWebViewClient(client);
        setWebChromeClient(chromeClient);

        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setOnTouchListener(new OnTouchListener() {

            float x = 0;
            float y = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are handled here only while an error page is shown; elsewhere returning
                // false lets the WebView process them normally.
                if (CallalinWebViewClient.isErrorPage(getUrl())) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            x = event.getX();
                            y = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            float upX = event.getX();
                            float upY = event.getY();
                            //防止长按的动作
                            if ((Math.abs(upX - x) < touchSlop) && (Math.abs(upY - y) < touchSlop)) {
                                if (errorPageClickListener == null) {
                                    // Without a listener the tap reloads the URL kept in
                                    // ProtocolContext rather than the error page's own URL.
                                    loadUrl(protocolContext.getCurrentUrl());
                                } else {
                                    errorPageClickListener.onErrorPageClick();
                                }
                            }
                            break;
                    }

                    //处理完后让点击时间不走了
                    return true;
                }
                return false;
            }
        });

        // Needs protocolHandler to exist, because the core JsBridge constructor attaches itself to
        // this view.
        registerProtocols();

        // Paired with dispatchPageFinished in destroy, which passes the same hash code as page id.
        PageEventDispatcher.getInstance().dispatchPageStarted(String.valueOf(hashCode()));
    }

    private void registerProtocols() {
        // In this namespace function names keep no leading "/" (see JsBridge.functionKey).
        jsBridge = new JsBridge("core.luban.callalin.cn", this);
        // Android 内部协议
        new WebProtocol(this, jsBridge);
        // Each handler gets this view and the core bridge; no reference to them is stored here.
        new ShareProtocolHandler(this, jsBridge);
        new SystemProtocol(this, jsBridge);
        new HttpProtocol(this, jsBridge);
        new MediaProtocolHandler(this, jsBridge);
        new UserProtocol(this, jsBridge);
        registerBridgeFunctions(jsBridge);
        loadRegisteredBridges();
    }

    private void loadRegisteredBridges() {
        // Each queued bridge is attached to this view and so registered with protocolHandler.
        List<JsBridge> bridges = ThirdJsBridgeManager.getInstance().getPendingBridges();
        if (CollectionUtils.isNotEmpty(bridges)) {
            for (JsBridge bridge : bridges) {
                attachBridge(bridge);
            }
        }
    }

    private void registerBridgeFunctions(JsBridge jsBridge) {
        Map<String, JsBridge.JsFunction> map = ThirdJsBridgeManager.getInstance().getBridgeMap();
        if (CollectionUtils.isNotEmpty(map)) {
            for (Map.Entry<String, JsBridge.JsFunction> entry : map.entrySet()) {
                // Functions from ThirdJsBridgeManager land in the core bridge under their names as
                // given.
                jsBridge.registerFunction(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 移除系统默认添加的js接口，并禁止文件访问
     */
    private void removeDefaultJsInterfaces() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        getSettings().setAllowFileAccess(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
    }

    private void addJsInterfaces() {
        configureSettings();

        // The same object is exposed under two names, so pages using either name reach the same
        // methods.
        addJavascriptInterface(this, "callalin");
        addJavascriptInterface(this, "mcwebcore");
        addJavascriptInterface(formInjectHelper, "callalinInject");
        addJavascriptInterface(new JsDataInterface(), "mcAndroidWebview1");
        addJavascriptInterface(new DataCallbackInterface(), "mcAndroidWebview2");
    }

    private void resetNetwork() {
        // Runs through ToastUtils.post; switching network availability off and back on lets the
        // page see the connection drop and return.
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    setNetworkAvailable(false);
                    setNetworkAvailable(true);
                } catch (Exception e) {
                    LogUtils.logException("exception", e);
                }
            }
        });
    }

    @Override
    public void onProtocolDataChanged() {
        // Called by protocolHandler, which has this view as its listener.
        resetNetwork();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendWebviewEvent("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        sendWebviewEvent("onPause");
    }

    @Override
    public void destroy() {
        // An exception at any step is only logged and skips every step after it.
        try {
            // Queued tasks still finish, but executeTask after this throws
            // RejectedExecutionException.
            executor.shutdown();
            removeAllViews();
            // Sent before super.destroy so the page can still receive it.
            sendWebviewEvent("onDestroy");
            ThirdJsBridgeManager.getInstance().notifyListeners();
            recordHelper.reset(null);
            super.destroy();

            PageEventDispatcher.getInstance().dispatchPageFinished(String.valueOf(hashCode()));
        } catch (Exception e) {
            LogUtils.logException("e", e);
        }
    }

    public void setWebViewController(WebChromeListener controller) {
        // One controller is given to both clients, so it receives callbacks from page loading and
        // from the Chrome client.
        client.setListener(controller);
        chromeClient.setListener(controller);
    }

    public void setWebViewPageController(WebClientListener pageController) {
        client.setDelegate(pageController);
        chromeClient.setDelegate(pageController);
    }

    public void setLoadUrlForInject(String url) {
        if (!StringUtils.isEmpty(url)) {
            // Empty URLs are ignored, keeping any URL set earlier.
            formInjectHelper.setLoadUrl(url);
        }
    }

    public void executeTask(Runnable task) {
        executor.execute(task);
    }

    public ProtocolHandler getProtocolHandler() {
        return protocolHandler;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public RecordHelper getRecordHelper() {
        return recordHelper;
    }

    public ProtocolContext getProtocolContext() {
        return protocolContext;
    }

    private void sendWebviewEvent(String message) {
        if (jsBridge != null) {
            // Adds webviewEvent as a listener name if needed and pushes a success JSON whose data
            // and message are both the event name, such as onPause. jsBridge stays null until
            // registerProtocols runs.
            jsBridge.registerListener("webviewEvent",
                    JsBridge.buildSuccessResponse(message, message));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setGeolocationEnabled(true);
        getSettings().setAppCachePath(CallalinConfig.getContext().getDir("cache", 0).getPath());
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setTextZoom(100);
        getSettings().setUserAgentString(WebUtils.getUserAgent());
        getSettings().setDisplayZoomControls(false);
        try {
            getSettings().setDomStorageEnabled(true);
        } catch (Exception e) {
            LogUtils.logException("默认替换", e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, HTTPS pages may load HTTP subresources.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Set on super because the override below only stores the listener; this one forwards to
        // it or falls back to MiscUtils.startDownload.
        super.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (downloadListener == null) {
                    MiscUtils.startDownload(getContext(), url);
                } else {
                    downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    public void loadUrlWithParams(String url) {
        if (!StringUtils.isEmpty(url)) {
            StringBuilder urlBuilder = new StringBuilder(url);
            // Common parameters are appended only to URLs RemoteConfigManager treats as its own;
            // other URLs load unchanged.
            if (RemoteConfigManager.getInstance().isOwnUrl(url)) {
                CommonParamsProvider.appendParams(urlBuilder, ProtocolConstants.VERSION, null, true, null);
            }
            loadUrl(urlBuilder.toString());
        }
    }

    // 用户接口

    public void setOnErrorPageClickListener(OnErrorPageClickListener listener) {
        errorPageClickListener = listener;
    }

    public void attachBridge(JsBridge jsBridge) {
        // Also reached from the two-argument JsBridge constructor.
        jsBridge.setWebView(this);
        protocolHandler.registerJsBridge(jsBridge);
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        // Only the stored listener changes; the platform listener set in configureSettings stays
        // in place.
        this.downloadListener = listener;
    }

    class JsDataInterface {
        @JavascriptInterface
        public String getCallalinWebViewData(String url) {
            // This overload always returns null and ignores the URL.
            return null;
        }

        @JavascriptInterface
        public String getCallalinWebViewData(final String url, final String callback) {
            LogUtils.debug("CallalinWebView", "url : " + url + "--callback :" + callback);
            // With both arguments present the request goes to the worker thread and null returns
            // at once, so the result never comes back from this call; a missing argument returns
            // an empty string instead.
            if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(callback)) {
                executor.execute(() -> protocolHandler.dispatchCallback(url, protocolContext, callback));
                return null;
            } else {
                return "";
            }
        }
    }

    class DataCallbackInterface {
        @JavascriptInterface
        public String getCallalinWebViewCallbackData() {
            // Takes the next pending callback payload from protocolHandler; pages read results
            // through this method.
            final String data = protocolHandler.pollCallback();
            LogUtils.debug("CallalinWebView", "in getCallalinWebViewCallbackData, data--->\n" + data);
            return data;
        }
    }

    public interface OnErrorPageClickListener {
        void onErrorPageClick();
    }
}
