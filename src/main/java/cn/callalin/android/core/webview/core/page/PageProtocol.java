/*
 * Connects a WebView page and native code in both directions. The page sends commands as URIs, and
 * handleUri picks the action from the path: navigation, theming, hiding the loading view, the
 * keyboard or a date picker. Outgoing messages are serialized to JSON addressed to callbackName or
 * fallbackCallbackName and appended to a queue. The listener is told after each append so it can
 * drain the queue through pollProtocolData, oldest first. setPageManager must be called, and a
 * WebViewPage given, before the back, open, setTheme, ready or keyboard commands run.
 */
package cn.callalin.android.core.webview.core.page;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.ui.page.PageActivity;
import cn.callalin.android.core.ui.page.PageHistory;
import cn.callalin.android.core.ui.page.PageNavigator;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.NumberUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.webview.core.ProtocolDataListener;
import cn.callalin.android.core.widget.datepick.SelectDateDialog;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PageProtocol {
    /**
     * Null when built with the no-argument constructor; setTheme is then skipped.
     */
    private WebViewPage webViewPage;

    /**
     * Names of the page's JS callbacks. sendEvent uses callbackName, while sendFallbackEvent and
     * date picker results use fallbackCallbackName.
     */
    private String callbackName;
    private String fallbackCallbackName;

    /**
     * Set when the page reports /page/ready, and read through getReady.
     */
    private boolean ready;

    /**
     * Serialized JSON strings waiting to be delivered to the page, oldest first.
     */
    private List<String> protocolDataQueue = new ArrayList<>();
    private ProtocolDataListener protocolListener;

    /**
     * The last data string the page sent through /page/saveInstanceState.
     */
    private String savedInstanceData;
    private PageNavigator pageManager;
    private String pageUrl;

    public PageProtocol() {
    }

    public PageProtocol(WebViewPage webViewPage) {
        this.webViewPage = webViewPage;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    boolean isEventUri(Uri uri) {
        return uri != null && "/page/event".equals(uri.getPath());
    }

    boolean isSaveInstanceStateUri(Uri uri) {
        return uri != null && "/page/saveInstanceState".equals(uri.getPath());
    }

    /**
     * Synchronized on this instance. Navigation, theme and loading-view work is posted through
     * ToastUtils.post. saveInstanceState, keyboard and datePicker run on the calling thread.
     * Unknown paths are ignored.
     */
    synchronized void handleUri(final Uri uri) {
        if (uri != null && uri.getPath() != null) {
            switch (uri.getPath()) {
                case "/page/saveInstanceState":
                    // Overwrites any earlier value; a URI without data stores null.
                    savedInstanceData = uri.getQueryParameter("data");
                    break;
                case "/page/back":
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // When backTo returns false, the current activity is closed, but only
                            // if it is a PageActivity.
                            if (!pageManager.backTo(uri.getQueryParameter("name"))) {
                                Activity activity = CallalinConfig.getCurrentActivity();
                                if (activity instanceof PageActivity) {
                                    activity.finish();
                                }
                            }
                        }
                    });
                    break;
                case "/page/open": {
                    // The argument is parsed on the calling thread and used only inside the posted
                    // task.
                    final WebPageArgument argument = parseArgument(uri);
                    argument.setUrl(uri.getQueryParameter("url"));
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // When isSelf() is true, a WebViewPage entry is pushed onto the
                            // navigator's history under the given name. Otherwise the URL is
                            // opened through AsteroidManager with the application context.
                            if (webViewPage.isSelf()) {
                                pageManager.navigateTo(new PageHistory(WebViewPage.class, argument, uri.getQueryParameter("name")));
                            } else {
                                AsteroidManager.getInstance().open(CallalinConfig.getContext(), argument.getUrl());
                            }
                        }
                    });
                    break;
                }
                case "/page/setTheme":
                    if (webViewPage != null) {
                        final WebPageArgument argument = parseArgument(uri);
                        ToastUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                // The current URL is read when the posted task runs. The
                                // navigator's current argument and name are replaced before the
                                // page view is restyled.
                                argument.setUrl(webViewPage.getCurrentUrl());
                                pageManager.setCurrentPageArgument(argument);
                                pageManager.setCurrentPageName(argument.getPageNme());
                                webViewPage.updateTheme(argument);
                            }
                        });
                    }
                    break;
                case "/page/ready":
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            webViewPage.hideLoadingView();
                        }
                    });
                    // Set at once on the calling thread, so getReady can report true before the
                    // posted task has hidden the loading view.
                    ready = true;
                    break;
                case "/system/keyboard": {
                    // show defaults to true when missing.
                    boolean show = MiscUtils.toBoolean(uri.getQueryParameter("show"), true);
                    String type = uri.getQueryParameter("type");
                    webViewPage.keyboard(show, type);
                    break;
                }
                case "/system/datePicker":
                    showDatePicker(uri);
                    break;
            }
        }
    }

    private void showDatePicker(Uri uri) {
        String type = uri.getQueryParameter("type");
        // A missing or non-numeric value becomes 0.
        long valueLong = NumberUtils.toLong(uri.getQueryParameter("value"), 0L);

        SelectDateDialog dialog = (new SelectDateDialog.Builder())
                .setType(type)
                .setValue(valueLong)
                .setOnDateSetListener(new SelectDateDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(Date date) {
                        // The picked date goes back with an empty event name and its epoch
                        // milliseconds as data.
                        sendFallbackEvent(new ProtocolMessage("", String.valueOf(date.getTime())));
                    }
                })
                .build();

        FragmentActivity activity = (FragmentActivity) CallalinConfig.getCurrentActivity();
        // The dialog is shown only on a live activity; otherwise the request ends with no event.
        if (activity != null
                && !activity.isDestroyed()
                && !activity.isFinishing()
                && activity.getSupportFragmentManager() != null) {
            dialog.show(activity.getSupportFragmentManager(), "选择日期");
        }
    }

    /**
     * Fills a WebPageArgument from query parameters. The defaults are showTitleBar true,
     * transition true, fullScreen false and baseWidth 720, and titleBar and statusBar are parsed
     * as JSON. Any exception is logged and the partly filled argument is returned, so hasConfig is
     * true only when every step succeeded.
     */
    private WebPageArgument parseArgument(Uri uri) {
        WebPageArgument argument = new WebPageArgument();

        try {
            boolean showTitleBar = MiscUtils.toBoolean(uri.getQueryParameter("showTitleBar"), true);
            boolean transition = MiscUtils.toBoolean(uri.getQueryParameter("transition"), true);
            boolean fullScreen = MiscUtils.toBoolean(uri.getQueryParameter("fullScreen"), false);
            int baseWidth = NumberUtils.toInt(uri.getQueryParameter("baseWidth"), 720);
            String background = uri.getQueryParameter("background");
            String titleBar = uri.getQueryParameter("titleBar");
            String statusBar = uri.getQueryParameter("statusBar");
            String name = uri.getQueryParameter("name");

            argument.setBaseWidth(baseWidth);
            argument.setShowTitleBar(showTitleBar);
            argument.setTransition(transition);
            argument.setFullScreen(fullScreen);
            argument.setBackground(background);
            argument.setPageNme(name);
            argument.setTitleBar(JSONObject.parseObject(titleBar, TitleBar.class));
            argument.setStatusBar(JSONObject.parseObject(statusBar, StatusBar.class));
            argument.setHasConfig(true);
        } catch (Exception e) {
            LogUtils.debug("e", e);
        }

        return argument;
    }

    void setProtocolListener(ProtocolDataListener protocolListener) {
        this.protocolListener = protocolListener;
    }

    boolean getReady() {
        return ready;
    }

    void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }

    String getCallbackName() {
        return callbackName;
    }

    void setFallbackCallbackName(String callbackName) {
        this.fallbackCallbackName = callbackName;
    }

    String getSavedInstanceData() {
        return savedInstanceData;
    }

    void setPageManager(PageNavigator pageManager) {
        this.pageManager = pageManager;
    }

    /**
     * Serializes the message for callbackName, appends it and notifies the listener. A null
     * message is ignored.
     */
    public void sendEvent(ProtocolMessage message) {
        if (message != null) {
            protocolDataQueue.add(message.toCallbackJson(callbackName));

            if (protocolListener != null) {
                protocolListener.onProtocolDataChanged();
            }
        }
    }

    public void sendFallbackEvent(ProtocolMessage message) {
        if (message != null) {
            protocolDataQueue.add(message.toCallbackJson(fallbackCallbackName));

            if (protocolListener != null) {
                protocolListener.onProtocolDataChanged();
            }
        }
    }

    /**
     * Queues an already serialized string as it is; null is logged and dropped.
     */
    public void enqueueData(String data) {
        if (data == null) {
            LogUtils.warn("PageProtocol", "");
        } else {
            protocolDataQueue.add(data);

            if (protocolListener != null) {
                protocolListener.onProtocolDataChanged();
            }
        }
    }

    /**
     * Removes and returns the oldest entry, or null when the queue is empty.
     */
    String pollProtocolData() {
        return CollectionUtils.isEmpty(protocolDataQueue) ? null : protocolDataQueue.remove(0);
    }
}
