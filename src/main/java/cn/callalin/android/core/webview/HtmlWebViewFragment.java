/*
 * Hosts a CallalinWebView in a fragment and ties it to a WebViewController, a TitleBarPresenter
 * and the hosting activity. initViews runs in a fixed order: read htmlExtra from the arguments,
 * register the local broadcast receiver, build the title bar, apply orientation, and only then
 * create the WebView, because the later steps read htmlExtra and titleBarController. Page and
 * chrome callbacks reach the controller only while webViewReady is set, which runs from WebView
 * creation until onDestroyView. Image, video and file picker results return through
 * onActivityResult, keyed by request code, and go to stored callbacks or to the controller.
 */
package cn.callalin.android.core.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.callalin.android.album.library.activity.SelectImageActivity;
import cn.callalin.android.core.permission.exception.PermissionException;
import cn.callalin.android.core.stat.oort.bridge.OortBridgeUtils;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.FileUtils2;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.webview.core.JsBridge;
import cn.callalin.android.core.webview.core.CallalinWebView;
import cn.callalin.android.core.webview.core.WebChromeListener;
import cn.callalin.android.core.webview.core.WebViewController;
import cn.callalin.android.core.webview.core.page.AsteroidManager;
import cn.callalin.android.core.webview.core.page.AsteroidResourceLoader;
import cn.callalin.android.core.webview.helper.DialogHelper;
import cn.callalin.android.core.webview.helper.UriPathHelper;
import cn.callalin.android.core.webview.model.TitleBarModel;
import cn.callalin.android.core.webview.protocol.callback.ProtocolCallbacks;
import cn.callalin.android.core.webview.protocol.data.ProtocolData;
import cn.callalin.android.core.webview.share.ShareChannelInterceptor;
import cn.callalin.android.core.webview.share.ShareDialog;
import cn.callalin.android.core.webview.presenter.TitleBarPresenter;
import cn.callalin.android.core.webview.view.TitleBarView;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.fragment.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HtmlWebViewFragment extends BaseFragment implements WebViewHost, WebChromeListener {

    /**
     * Handles local broadcasts that open the share menu or push new page settings. A broadcast is
     * ignored unless its int extra equals this fragment's WebView hashCode, so each open page
     * reacts only to requests aimed at it. A missing extra reads as 0.
     */
    private class WebBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (webView.hashCode() != intent.getIntExtra("__extra_current_webivew_id", 0)) {
                return;
            }
            if ("cn.callalin.android.web.SHOW_MENU_DIALOG".equals(action)) {
                showShareMenu();
            } else if ("cn.callalin.android.web.WEB_SETTING".equals(action)) {
                // WEB_SETTING carries a whole HtmlExtra, but only its title, title bar and option
                // button visibility, menu options and orientation are applied. The rest of the
                // stored htmlExtra stays as it was.
                HtmlExtra extra = (HtmlExtra) intent.getSerializableExtra("__core__extra_html__");
                if (extra == null) {
                    return;
                }
                titleBarController.setTitle(extra.getTitle());
                titleBarController.setVisible(extra.isShowTitleBar());
                titleBarController.setOptionVisible(extra.isShowOptionButton());
                // Only the menu options are written back into the stored htmlExtra, which is what
                // showShareMenu later reads for its buttons.
                htmlExtra.updateMenuOptions(extra.getMenuOptions());
                applyOrientation(extra.getOrientation());
            }
        }
    }

    private CallalinWebView webView;
    private TitleBarPresenter titleBarController;
    private HtmlExtra htmlExtra;
    private WebViewController webController;
    /**
     * Bridges passed to addPlugin before webController exists. initWebView hands them to the
     * controller.
     */
    private List<JsBridge> pendingPlugins;
    /**
     * Gate for the forwarding callbacks below. It is set when the WebView is created and cleared
     * in onDestroyView.
     */
    private boolean webViewReady;
    /**
     * Held from pickVideo until onActivityResult receives request code 2016.
     */
    private ProtocolCallbacks.VideoCallback videoCallback;
    /**
     * Held from pickImages until onActivityResult receives request code 2015.
     */
    private ProtocolCallbacks.ImageCallback imageCallback;
    /**
     * Requested orientation read when a custom view is shown. onHideCustomView compares it again
     * to decide whether to switch back.
     */
    private int originalOrientation;
    /**
     * View added to the activity's window by onShowCustomView. The same instance is removed in
     * onHideCustomView.
     */
    private View customView;
    private DownloadListener downloadListener;
    private WebBroadcastReceiver receiver;
    private ShareChannelInterceptor shareListener;

    /**
     * Rejects a missing extra or an empty origin URL at once. The extra then travels in the
     * fragment arguments under the key that parseArguments reads.
     */
    public static HtmlWebViewFragment newInstance(HtmlExtra htmlExtra) {
        if (htmlExtra == null || StringUtils.isEmpty(htmlExtra.getOriginUrl())) {
            throw new IllegalArgumentException("htmlExtra and htmlExtra's originUrl must be not null.");
        }
        HtmlWebViewFragment fragment = new HtmlWebViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("__core__extra_html__", htmlExtra);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 处理屏幕旋转，数据恢复
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current htmlExtra, including menu options changed by broadcasts, so that
        // onViewStateRestored can replace htmlExtra with it after the fragment is recreated.
        super.onSaveInstanceState(outState);
        outState.putSerializable("save_html_extra", htmlExtra);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            htmlExtra = (HtmlExtra) savedInstanceState.getSerializable("save_html_extra");
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The order matters: applyOrientation touches titleBarController, and initWebView passes
        // htmlExtra to the controller, so both must already be set.
        parseArguments();
        registerMenuReceiver();
        initTitleBar();
        applyOrientation(htmlExtra.getOrientation());
        initWebView();
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag first makes the page and chrome callbacks drop any events that arrive
        // while the view is being torn down.
        webViewReady = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // webController exists only after initWebView, so lifecycle calls that come before it are
        // skipped.
        if (webController != null) {
            webController.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (webController != null) {
            webController.onPause();
        }
        super.onPause();
    }

    /**
     * 注册菜单选项弹出广播事件
     */
    private void registerMenuReceiver() {
        receiver = new WebBroadcastReceiver();
        IntentFilter filter = new IntentFilter("cn.callalin.android.web.SHOW_MENU_DIALOG");
        filter.addAction("cn.callalin.android.web.WEB_SETTING");

        // LocalBroadcastManager delivers only broadcasts sent within this app's process. The
        // receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        LinearLayout container = (LinearLayout) contentView.findViewById(R.id.web_view_container);
        // A WebView left from an earlier view creation is destroyed before the new one takes its
        // place.
        if (webView != null) {
            webView.destroy();
        }
        webView = new CallalinWebView(getContext());
        webViewReady = true;
        container.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        webView.setWebViewController(this);
        webController = new WebViewController(webView, htmlExtra, this);
        initLongPressListener();
        // 添加插件
        if (CollectionUtils.isNotEmpty(pendingPlugins)) {
            for (JsBridge plugin : pendingPlugins) {
                webController.addJsBridge(plugin);
            }
        }
        webView.setDownloadListener(downloadListener);
    }

    private void initLongPressListener() {
        // The long-press listener is installed only when htmlExtra allows it. Only hits on images,
        // plain or inside a link, are consumed. The image URL goes to onLongPressed and, when the
        // host is an HTML5Activity, to that activity. Other hits return false, so the WebView's
        // default long-press handling still runs.
        if (htmlExtra.isSupportLongPressed()) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean ret = false;
                    WebView view = (WebView) v;
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result != null) {
                        int type = result.getType();
                        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            onLongPressed(result.getExtra());
                            FragmentActivity activity = getActivity();
                            if (activity instanceof HTML5Activity) {
                                ((HTML5Activity) activity).onLongPress(result.getExtra());
                            }
                            ret = true;
                        }
                    }
                    return ret;
                }
            });
        }
    }

    /**
     * 解析传递的参数
     */
    private void parseArguments() {
        // A missing extra, an empty origin URL, or an Asteroid URL (opened through AsteroidManager
        // instead) finishes the host activity through closePage, and parsing stops there.
        Bundle arguments = getArguments();
        if (arguments != null) {
            htmlExtra = (HtmlExtra) arguments.getSerializable("__core__extra_html__");
            if (htmlExtra == null) {
                closePage();
                return;
            }
            if (StringUtils.isEmptyOrNull(htmlExtra.getOriginUrl())) {
                closePage();
                return;
            }
            if (AsteroidResourceLoader.isAsteroidUrl(htmlExtra.getOriginUrl())) {
                AsteroidManager.getInstance().open(getContext(), htmlExtra.getOriginUrl());
                closePage();
                return;
            }
            LogUtils.debug("HTML5Fragment", "originUrl-->" + htmlExtra.getOriginUrl());
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // When the bar is hidden, no model or listeners are bound. Otherwise the model takes its
        // flags from htmlExtra. Back goes to webController.handleBack, close to closePage, option
        // to showShareMenu, and a submitted URL is loaded by webController.
        TitleBarView titleBarView = (TitleBarView) contentView.findViewById(R.id.title_bar_view);
        titleBarController = new TitleBarPresenter(titleBarView);
        if (!htmlExtra.isShowTitleBar()) {
            titleBarController.setVisible(false);
        } else {
            TitleBarModel titleBarModel = new TitleBarModel(true);
            titleBarModel.setHideRightButton(!htmlExtra.isShowOptionButton());
            titleBarModel.setShowProgressBar(htmlExtra.isShowProgressBar());
            titleBarModel.setTitle(htmlExtra.getTitle());
            titleBarModel.setUrlEditable(htmlExtra.isUrlEditable());
            titleBarModel.setUrl(htmlExtra.getOriginUrl());
            titleBarModel.setShowBackButton(htmlExtra.isShowBackButton());
            titleBarController.bindModel(titleBarModel);

            titleBarController.setActionListener(new TitleBarPresenter.TitleBarActionListener() {
                @Override
                public void onBack() {
                    webController.handleBack();
                }

                @Override
                public void onClose() {
                    closePage();
                }

                @Override
                public void onOption() {
                    showShareMenu();
                }
            });
            titleBarController.setUrlListener(new TitleBarPresenter.UrlSubmitListener() {
                @Override
                public void onSubmit(String url) {
                    webController.loadUrl(url);
                }
            });
        }
    }

    @Override
    public void closePage() {
        // Finishes the hosting activity. A fragment with no activity attached does nothing.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * These WebViewHost callbacks let the controller drive the title bar. Each one forwards
     * straight to titleBarController, which initTitleBar must already have created.
     */
    @Override
    public void setUrl(String url) {
        titleBarController.setUrl(url);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleBarController.setTitle(title);
    }

    @Override
    public void updateProgress(int progress) {
        titleBarController.updateProgress(progress);
    }

    @Override
    public void showCloseButton() {
        titleBarController.showCloseButton();
    }

    @Override
    public void hideCloseButton() {
        titleBarController.hideCloseButton();
    }

    @Override
    public void setOrientation(String orientation) {
        applyOrientation(orientation);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.core__fragment_html_web_view_new;
    }

    @Override
    public void onDestroy() {
        // Teardown unregisters the receiver, destroys the controller if one was made, and clears
        // ProtocolCallbacks. That last call goes to the class, not to an instance.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        if (webController != null) {
            webController.onDestroy();
        }
        ProtocolCallbacks.clear();
        super.onDestroy();
    }

    @Override
    public String getStatName() {
        // The statistics name is the page title, or a fixed default when the title is empty.
        return StringUtils.isEmpty(htmlExtra.getTitle()) ? "默认HTMLWebView2" : "" + htmlExtra.getTitle();
    }

    /**
     * 显示分享菜单
     */
    private void showShareMenu() {
        // Share values come first from the page's ProtocolData. Any that is empty falls back: the
        // url to the protocol state's share key, the channels to the placeChannel query parameter
        // of the WebView URL, and jsonData to the shareData fragment parameter of that URL. For
        // example, with no ProtocolData and a URL with query placeChannel=a and fragment
        // shareData=b, channels becomes a and jsonData becomes b.
        String url = null;
        String channels = null;
        String jsonData = null;
        String imageUrl = null;
        String desc = null;
        ProtocolData protocolData = webController.getProtocolData();
        if (protocolData != null) {
            url = protocolData.getUrl();
            channels = protocolData.getPlaceChannel();
            jsonData = protocolData.getShareData();
            imageUrl = protocolData.getImageUrl();
            desc = protocolData.getDescription();
        }

        String defaultUrl = webController.getProtocolState().getShareKey();
        String defaultChannels = WebUrlUtils.getPlaceChannel(webView.getUrl());
        String defaultJsonData = WebUrlUtils.getShareData(webView.getUrl());
        // The negated isNotEmpty picks the default whenever the page value is null or empty.
        url = !StringUtils.isNotEmpty(url) ? defaultUrl : url;
        channels = !StringUtils.isNotEmpty(channels) ? defaultChannels : channels;
        jsonData = !StringUtils.isNotEmpty(jsonData) ? defaultJsonData : jsonData;
        new ShareDialog.Builder(getActivity())
                .setButtons(htmlExtra.getMenuOptions().getOptions())
                .setUrl(url)
                .setShareType(webController.getProtocolState().getShareType())
                .setChannels(channels)
                .setShareImage("image".equals(imageUrl))
                .setJsonData(jsonData)
                .setInterceptor(shareListener)
                .setDescription(htmlExtra.isShareCurrentPage() ? webView.getUrl() : null)
                .setSubject(desc)
                .setActionListener(new ShareDialog.ShareActionListener() {
                    @TargetApi(11)
                    @Override
                    public void onCopy() {
                        ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        manager.setPrimaryClip(ClipData.newPlainText("url", webController.getCurrentUrl()));
                        ToastUtils.showToast("");
                    }

                    @Override
                    public void onRefresh() {
                        webController.reload();
                    }
                })
                .setResultCallback(new ShareDialog.ShareResultCallback() {
                    @Override
                    public void onResult(String channel, int type) {
                        // Share results reach the activity only when it is an HTML5Activity. Type
                        // -1 reports an error, 0 success and 1 another outcome. Any other type is
                        // ignored.
                        FragmentActivity activity = getActivity();
                        if (activity instanceof HTML5Activity) {
                            switch (type) {
                                case -1:
                                    ((HTML5Activity) activity).onShareError(channel);
                                    break;
                                case 0:
                                    ((HTML5Activity) activity).onShareSuccess(channel);
                                    break;
                                case 1:
                                    ((HTML5Activity) activity).onShareOther(channel);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }).show();
    }

    /**
     * Skips a missing or finishing activity and an empty value. "landscape" locks landscape and
     * hides the title bar. "portrait" locks portrait and shows it. "auto" follows the sensor and
     * leaves the bar alone. Other strings change nothing.
     */
    private void applyOrientation(String orientation) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || StringUtils.isEmpty(orientation)) {
            return;
        }

        if ("landscape".equals(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            titleBarController.setVisible(false);
        } else if ("portrait".equals(orientation)) { // 竖屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            titleBarController.setVisible(true);
        } else if ("auto".equals(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }

    /**
     * Stores the callback, then opens SelectImageActivity with the allowed count. The result
     * arrives under request code 2015.
     */
    public void pickImages(ProtocolCallbacks.ImageCallback imageCallback, int num) {
        this.imageCallback = imageCallback;

        Intent intent = new Intent(getActivity(), SelectImageActivity.class);
        intent.putExtra("image_select_count", num);
        startActivityForResult(intent, 2015);
    }

    /**
     * Hook for image long presses. The base version only logs the URL, and subclasses may override
     * it.
     */
    protected void onLongPressed(String url) {
        LogUtils.debug("HTML5Fragment", "long pressed, the hint url is " + url);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the visibility configured in htmlExtra. Landscape or an undefined
        // orientation always hides the bar.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleBarController.setVisible(htmlExtra.isShowTitleBar());
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
            titleBarController.setVisible(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result counts only with RESULT_OK, plus either an intent or an existing temp file from
        // the controller. For example, RESULT_OK with a null intent and an existing temp file
        // counts, while RESULT_OK with no intent and no file is treated as a cancel.
        File phoneFile = webController.getTempFile();
        boolean hasResult = false;
        if (resultCode == Activity.RESULT_OK) {
            hasResult = !(intent == null && (phoneFile == null || !phoneFile.exists()));
        }
        // On cancel, the waiting callback for that request code is given null so the page's
        // pending request ends instead of hanging.
        if (!hasResult) { // 用户取消，通知webController重置InputCallback
            if (requestCode == 2014
                    || requestCode == 2019) {
                if (webController.hasFileCallbackMulti()) {
                    handleFileResult(null, null);
                } else {
                    webController.onFileChosen(null);
                }
            } else if (requestCode == 2015) {
                if (imageCallback != null) {
                    imageCallback.onImagesSelected(null);
                }
            } else if (requestCode == 2016) {
                if (videoCallback != null) {
                    videoCallback.onVideoSelected(null, true);
                }
            }
            return;
        }

        if (requestCode == 2014
                || requestCode == 2019) {
            if (webController.hasFileCallbackMulti()) {
                handleFileResult(intent, phoneFile);
            } else {
                // A single-file chooser prefers the intent's data URI and falls back to the temp
                // file's file URI.
                Uri result = intent == null ? null : intent.getData();
                if (result == null && phoneFile != null) {
                    result = Uri.fromFile(phoneFile);
                }
                webController.onFileChosen(result);
            }
        } else if (requestCode == 2015) {
            if (intent != null) {
                if (imageCallback != null) {
                    // The image picker's path list is preferred. Without it, the single data URI
                    // is turned into a path. If that fails with a PermissionException, the path
                    // stays null and the callback is not called.
                    if (intent.getStringArrayListExtra("image_selected") != null) {
                        imageCallback.onImagesSelected(intent.getStringArrayListExtra("image_selected"));
                    } else {
                        String path = null;
                        try {
                            path = FileUtils2.getPathFromUri(getActivity(), intent.getData());
                        } catch (PermissionException e) {
                            LogUtils.debug("HTML5Fragment", "PermissionException" + e.getMessage());
                        }
                        if (path != null) {
                            List<String> paths = new ArrayList<String>();
                            paths.add(path);
                            imageCallback.onImagesSelected(paths);
                        }
                    }
                }
            }
        } else if (requestCode == 2016) {
            if (intent != null) {
                if (videoCallback != null) {
                    // The video path defaults to an empty string. A PermissionException still
                    // calls the callback, with that empty path and false as the second argument,
                    // unlike the cancel branch, which passes true.
                    Uri uri = intent.getData();
                    String path = "";
                    try {
                        path = UriPathHelper.getPathFromUri(getActivity(), uri);
                    } catch (PermissionException e) {
                        LogUtils.debug("HTML5Fragment", e.getMessage());
                    }
                    videoCallback.onVideoSelected(path, false);
                }
            }
        }
    }

    @TargetApi(21)
    private void handleFileResult(Intent intent, File phoneFile) {
        // With no intent and no existing temp file, the controller gets null. With only the temp
        // file, it gets that single file URI. Otherwise ClipData items are collected, but a
        // non-null data string replaces them. For example, three clip items plus a data string
        // give a one-element array.
        Uri[] results = null;
        if (intent == null && (phoneFile == null || !phoneFile.exists())) {
            webController.onFilesChosen((Uri[]) null);
        } else {
            if (intent == null) {
                webController.onFilesChosen(new Uri[]{Uri.fromFile(phoneFile)});
                return;
            }
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
            webController.onFilesChosen(results);
        }
    }

    /**
     * Treated as a back action by the controller.
     */
    public void suspendWebView() {
        webController.handleBack();
    }

    /**
     * Each forwarding callback below acts only while webViewReady is set. The boolean ones return
     * false when it is not, leaving the WebView's default behaviour.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (webViewReady) {
            webController.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (webViewReady) {
            webController.onPageFinished(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return webViewReady && webController.shouldOverrideUrl(view, url);
    }

    @Override
    public void onReceivedTitle(String title) {
        if (webViewReady) {
            webController.setTitle(title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (webViewReady) {
            webController.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        return webViewReady && webController.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The request proceeds without asking when htmlExtra allows every certificate or the host
        // matches isCdnHost. Otherwise a confirm dialog lets the user proceed or cancel, shown
        // only while the activity is alive, and a statistics event records the page URL.
        String url = error.getUrl();
        if (htmlExtra.isSslTrustAll() || isCdnHost(url)) {
            handler.proceed();
        } else {
            // 此处有错误警告
            final Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                DialogHelper.createConfirmDialog(activity, "此网站出具的安全证书不是由受信的证书颁发机构颁发的。建议不要继续浏览该网站。", "", "", "", false, new DialogHelper.ConfirmListener() {
                    @Override
                    public void proceed() {
                        handler.proceed();
                    }

                    @Override
                    public void cancel() {
                        handler.cancel();
                    }
                }).show();
            }

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("str1", view.getUrl());
            OortBridgeUtils.onEvent("core", "发现有疑问https证书", map, 0L);
        }
    }

    /**
     * Matches the host exactly or as a subdomain, ignoring case. For example, IMG.CDN.EXAMPLE is
     * lowercased and then matches the suffix check. An empty URL or a URL without a host returns
     * false.
     */
    private static boolean isCdnHost(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("cdn.example") || host.endsWith(".cdn.example");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uriValueCallback, String acceptType, String capture) {
        if (webViewReady) {
            webController.openFileChooser(uriValueCallback, acceptType, capture);
        }
    }

    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uriCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        return webViewReady && webController.onShowFileChooser(webView, uriCallback, fileChooserParams);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // The full-screen view is given a black background and added straight to the activity's
        // window manager above the page. The current requested orientation is stored for
        // onHideCustomView.
        view.setBackgroundColor(Color.BLACK);
        this.customView = view;
        getHostActivity().getWindowManager().addView(view, new WindowManager.LayoutParams());
        originalOrientation = getHostActivity().getRequestedOrientation();
        if (originalOrientation == Configuration.ORIENTATION_PORTRAIT) {
            applyOrientation("landscape");
        }
    }

    @Override
    public void onHideCustomView() {
        // Removes the exact view stored by onShowCustomView, then restores portrait under the same
        // orientation test used when it was shown.
        getHostActivity().getWindowManager().removeView(customView);
        customView = null;

        if (originalOrientation == Configuration.ORIENTATION_PORTRAIT) {
            applyOrientation("portrait");
        }
    }

    /**
     * Null plugins are ignored. Before the controller exists, plugins wait in pendingPlugins.
     * After that, they go straight to the controller.
     */
    public void addPlugin(JsBridge plugin) {
        if (plugin != null) {
            if (webController != null) {
                webController.addJsBridge(plugin);
            } else {
                if (pendingPlugins == null) {
                    pendingPlugins = new ArrayList<JsBridge>();
                }
                pendingPlugins.add(plugin);
            }
        }
    }

    /**
     * Asks any app for an openable video through ACTION_GET_CONTENT. The result arrives under
     * request code 2016.
     */
    public void pickVideo(ProtocolCallbacks.VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        startActivityForResult(intent, 2016);
    }
}
