/*
 * Drives one CallalinWebView for a host page. It builds and loads the start URL, reacts to page
 * and navigation events, and handles file choosers, back presses, audio focus and usage
 * statistics. The constructor builds the URL and loads it at once, so the view, extras and host
 * must be ready by then. Every started or overridden URL passes through handleUrlParams, which
 * reads query parameters to set share data, layer type, orientation and the inject URL. Page start
 * and finish feed an event tracker and the close-button logic, and onDestroy reports timings and
 * clears the view.
 */
package cn.callalin.android.core.webview.core;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.callalin.android.core.CoreLogger;
import cn.callalin.android.core.api.params.CommonParamsProvider;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.config.RemoteConfigManager;
import cn.callalin.android.core.permission.PermissionRequester;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.PermissionUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.WebUtils;
import cn.callalin.android.core.webview.WebViewHost;
import cn.callalin.android.core.webview.HtmlExtra;
import cn.callalin.android.core.webview.ParamsMode;
import cn.callalin.android.core.webview.ShareParams;
import cn.callalin.android.core.webview.WebUrlUtils;
import cn.callalin.android.core.webview.client.CallalinWebViewClient;
import cn.callalin.android.core.webview.helper.ProgressHelper;
import cn.callalin.android.core.webview.protocol.ProtocolConstants;
import cn.callalin.android.core.webview.protocol.dispatcher.ProtocolDispatcher;
import cn.callalin.android.core.webview.protocol.urls.UrlHelper;
import cn.callalin.android.core.webview.tracker.Event;
import cn.callalin.android.core.webview.tracker.EventQueue;
import cn.callalin.android.core.webview.tracker.RawEvent;
import cn.callalin.android.core.webview.tracker.WebViewOverrideTracker;

import java.io.File;

/**
 * 浏览器内核。控制器
 */
public class WebViewController {
    private CallalinWebView webView;
    private HtmlExtra htmlExtra;
    private WebViewHost html5Controller; // 控制类
    private String builtUrl;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private boolean hardwareAccelerated;
    private boolean softwareAccelerated;
    private ProgressDialog progressDialog;
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbackMulti;
    private ShareParams shareParams;
    private EventQueue tracker;
    private File tempFile;

    private boolean closeButtonPending = true;
    private long startTime;
    private String lastUrl;

    private StringBuilder urlBuilder;

    /**
     * Fields that do not depend on the arguments are set before the null check. buildUrl must run
     * before loadOrigin because loading reads urlBuilder.
     */
    public WebViewController(CallalinWebView webView, HtmlExtra htmlExtra,
                             WebViewHost html5Controller) {
        shareParams = new ShareParams();
        tracker = new EventQueue();
        audioManager = (AudioManager) CallalinConfig.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioFocusListener();

        if (webView == null || htmlExtra == null || html5Controller == null) {
            throw new IllegalArgumentException("callalinWebView, htmlExtra and html5Controller must not be null");
        }
        this.webView = webView;
        this.htmlExtra = htmlExtra;
        this.html5Controller = html5Controller;
        buildUrl();
        loadOrigin();
    }

    /**
     * Params are appended only for http(s) origins in WHITE_LIST mode whose URL passes
     * isOwnUrl. Every other case leaves the origin URL unchanged.
     */
    private void buildUrl() {
        urlBuilder = new StringBuilder(htmlExtra.getOriginUrl());
        ParamsMode paramsMode = htmlExtra.getParamsMode();
        if (URLUtil.isNetworkUrl(htmlExtra.getOriginUrl())) {
            switch (paramsMode) {
                case WHITE_LIST:    // URL在白名单内，才给URL添加参数
                    if (RemoteConfigManager.getInstance().isOwnUrl(htmlExtra.getOriginUrl())) {
                        CommonParamsProvider.appendParams(urlBuilder, ProtocolConstants.VERSION, null, true, null);
                    }
                    break;
            }
        }
        // builtUrl is kept so that reload can load the built URL again when the view is showing an
        // error page.
        builtUrl = urlBuilder.toString();
        LogUtils.debug("HTML5Controller", "url after build: " + urlBuilder.toString());
    }

    private void loadOrigin() {
        // The context records the built URL with its parameters, while the inject URL is the bare
        // origin.
        webView.getProtocolContext().setCurrentUrl(urlBuilder.toString());
        webView.setLoadUrlForInject(htmlExtra.getOriginUrl());
        // A handled origin is never loaded and the page closes at once; this happens, for example,
        // when the origin is a luban URL that has just been invoked.
        if (handleProtocolUrl(htmlExtra.getOriginUrl())) {
            notifyBack();
        } else {
            if (htmlExtra.isLoadUrlWithPost()) {
                webView.postUrl(urlBuilder.toString(), htmlExtra.getPostData());
            } else {
                if (CollectionUtils.isNotEmpty(htmlExtra.getHeaders())) {
                    webView.loadUrl(urlBuilder.toString(), htmlExtra.getHeaders());
                } else {
                    webView.loadUrl(urlBuilder.toString());
                }
            }
            // Async opens show no dialog, and onPageFinished then leaves any dialog alone.
            if (!htmlExtra.isOpenAsync()) {
                showLoadingDialog();
            }
        }
    }

    /**
     * Returns true for allowed http-or-mc URLs and for luban URLs, which are invoked here without
     * a callback; any other URL returns false and is loaded normally by the caller.
     */
    private boolean handleProtocolUrl(String url) {
        boolean handled = true;
        if (!(UrlHelper.isHttpOrMcUrl(url) && UrlHelper.isAllowedUrl(url))) {
            if (UrlHelper.isLubanUrl(url)) {
                webView.getProtocolHandler().invokeQuietly(url);
            } else {
                handled = false;
            }
        }
        return handled;
    }

    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        handleUrlParams(url);
        tracker.add(new RawEvent(url, Event.PAGE_START, System.currentTimeMillis()));

        // lastUrl is set only for URLs the override tracker watches, and recordPageSwitch compares
        // against it when a page finishes.
        if (WebViewOverrideTracker.getInstance().shouldOverride(url)) {
            WebViewOverrideTracker.getInstance().track(htmlExtra.getI(), htmlExtra.getR(), url, lastUrl);
            lastUrl = url;
        }
    }

    private void handleProtocolUri(Uri uri) {
        String data = WebUrlUtils.getShareKey(uri);
        webView.getProtocolContext().setData(data);
    }

    private void notifyBack() {
        if (html5Controller != null) {
            html5Controller.closePage();
        }
    }

    public void onPageFinished(WebView view, String url) {
        tracker.add(new RawEvent(url, Event.PAGE_FINISHED, System.currentTimeMillis()));

        recordPageSwitch(url);
        updateCloseButton(url);

        html5Controller.setUrl(url);
        if (!htmlExtra.isOpenAsync() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void recordPageSwitch(String url) {
        // Tracks a switch once, when a watched URL finishes on a different URL, then clears
        // lastUrl so the same switch is not reported again.
        if (StringUtils.isNotEmpty(lastUrl) && !lastUrl.equals(url)) {
            WebViewOverrideTracker.getInstance().track(htmlExtra.getI(), htmlExtra.getR(), url, lastUrl);
            lastUrl = null;
        }
    }

    private void updateCloseButton(String url) {
        // Once false, the flag stays false: a page inside the configured hosts, or extras without
        // a close button, hides the button for the rest of this controller's life.
        if (closeButtonPending) {
            closeButtonPending = UrlHelper.isHostOutsideConfig(url) && htmlExtra.isShowCloseButton();
        }

        // Even while the flag is pending, the button shows only when the view can go back.
        if (closeButtonPending && hasHistory()) {
            html5Controller.showCloseButton();
        } else {
            html5Controller.hideCloseButton();
        }
    }

    /**
     * 需要调转Intent，则将Intent打开， 否则交给webview去处理
     */
    public boolean shouldOverrideUrl(WebView view, String url) {
        boolean returnValue = false;
        handleUrlParams(url);
        // Allowed http-or-mc URLs are always consumed and not loaded; if such a URI carries the
        // finish marker, the page also closes.
        if (UrlHelper.isHttpOrMcUrl(url) && UrlHelper.isAllowedUrl(url)) {
            returnValue = true;
            Uri uri = Uri.parse(url);
            boolean isWebFinish = WebUrlUtils.isWebFinish(uri);
            if (isWebFinish) {
                notifyBack();
            }
        } else if (URLUtil.isNetworkUrl(url) || isFileUrl(url)) {
            // 打开网页,或处于file协议,不需要拦截
            returnValue = false;
        } else {
            // Any other scheme is handed to the system, and the view does not load it.
            returnValue = true;
            openExternalBrowser(url);
        }
        return returnValue;
    }

    private void handleUrlParams(String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            // Opaque URIs such as mailto: have no query to read, so parameter handling is skipped
            // for them.
            if (uri != null && uri.isHierarchical()) {
                injectLoadUrl(uri);
                shareParams.parseShareParams(uri);
                handleProtocolUri(uri);

                // These steps run on every started and overridden URL, so the layer flags and
                // orientation are applied again on each navigation.
                applyLayerFlags(uri);
                applyOrientation(uri);
            }
        }
    }

    private boolean isFileUrl(String url) {
        return url != null && url.startsWith("file://");
    }

    private void openExternalBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // The activity is started from the application context, which Android requires to
            // carry the new-task flag; failures such as no app handling the URI are only logged.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            Context context = CallalinConfig.getContext();
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.error("e", e);
        }
    }

    public void setTitle(String title) {
        html5Controller.setTitle(title);
    }

    public void onProgressChanged(WebView view, int progress) {
        html5Controller.updateProgress(progress);
    }

    public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Reports the error as unhandled for every input.
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        startFileChooser(uploadFile, acceptType);
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        final String type;
        // Only the first accept type is used. When none is given, the type defaults to images,
        // which leads to the camera permission path in chooseFile.
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        if (acceptTypes != null && acceptTypes.length > 0) {
            type = acceptTypes[0];
        } else {
            type = "image/*";
        }
        startFileChooserMulti(filePathCallback, type);
        // Returning true tells WebView that the callback has been taken, so it must later be
        // answered through onFilesChosen.
        return true;
    }

    private Intent createPhotoIntent() {
        // tempFile marks where the camera app writes its output; getTempFile exposes it to the
        // result handler, and each new capture intent replaces it.
        tempFile = FileUtils.getExternalFile("mcwebview_temp_photo_" + System.currentTimeMillis() + ".png");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return createChooserIntent(intent, ContentType.IMAGE);
    }

    private Intent createVideoIntent() {
        tempFile = FileUtils.getExternalFile("mcwebview_temp_" + System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        return createChooserIntent(intent, ContentType.VIDEO);
    }

    private Intent createAudioIntent() {
        tempFile = FileUtils.getExternalFile("mcwebview_temp_" + System.currentTimeMillis() + ".amr");
        Intent intent = new Intent();
        intent.setAction("android.provider.MediaStore.RECORD_SOUND");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return createChooserIntent(intent, ContentType.AUDIO);
    }

    private Intent createChooserIntent(Intent cameraIntent, ContentType contentType) {
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType(contentType.type);
        // The chooser opens content selection and offers the capture intent as an extra initial
        // choice.
        Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
        return chooserIntent;
    }

    private void startFileChooser(ValueCallback<Uri> callback, String acceptType) {
        this.fileCallback = callback;
        chooseFile(acceptType);
    }

    private void startFileChooserMulti(ValueCallback<Uri[]> callback, String acceptType) {
        this.fileCallbackMulti = callback;
        chooseFile(acceptType);
    }

    private void chooseFile(final String acceptType) {
        // Camera permission is requested only when the type equals the image or video content
        // type; all other types skip the permission request.
        if (ContentType.VIDEO.type.equals(acceptType) || ContentType.IMAGE.type.equals(acceptType)) {
            PermissionRequester.request(this.html5Controller.getHostActivity(), Manifest.permission.CAMERA, new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted(String s) {
                    if (ContentType.VIDEO.type.equals(acceptType)) {
                        // Video, audio and generic picks use request code 2019, while photos use
                        // 2014; the result handler must expect these codes.
                        html5Controller.startActivityForResult(createVideoIntent(), 2019);
                    } else {
                        html5Controller.startActivityForResult(createPhotoIntent(), 2014);
                    }
                }

                @Override
                public void onDenied(String s) {
                    ToastUtils.showToast("请先授予相机权限");
                    // On denial, the pending callback is answered with null so the page's file
                    // input is released.
                    cancelFileChooser();
                }

                @Override
                public void onPermanentlyDenied(String s) {
                    new android.support.v7.app.AlertDialog.Builder(html5Controller.getHostActivity())
                            .setMessage("请授予相机权限")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionUtils.openPermissionSettings(html5Controller.getHostActivity());
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelFileChooser();
                                }
                            })
                            .show();
                }
            });
        } else if (ContentType.AUDIO.type.equals(acceptType)) {
            html5Controller.startActivityForResult(createAudioIntent(), 2019);
        } else {
            // Any other type opens a generic picker that accepts every MIME type.
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            html5Controller.startActivityForResult(intent, 2019);
        }
    }

    private void cancelFileChooser() {
        // The multi-file callback is checked first; if it is not set, the single-file callback
        // receives the null.
        if (hasFileCallbackMulti()) {
            onFilesChosen(null);
        } else {
            onFileChosen(null);
        }
    }

    public boolean hasFileCallbackMulti() {
        return fileCallbackMulti != null;
    }

    private void applyLayerFlags(Uri uri) {
        applyHardwareFlag(uri);
        // Software runs after hardware, so when both flags are true the software layer is the one
        // that remains.
        applySoftwareFlag(uri);
    }

    private void injectLoadUrl(Uri uri) {
        String loadUrl = WebUrlUtils.getClickPath(uri);
        webView.setLoadUrlForInject(loadUrl);
    }

    private void applyHardwareFlag(Uri uri) {
        String param = uri.getQueryParameter("mc-web-hardware");
        if (StringUtils.isNotEmpty(param)) {
            // The value persists across later URLs until a parameter changes it; "true" in any
            // letter case turns it on, and anything else turns it off.
            hardwareAccelerated = Boolean.parseBoolean(param);
        }
        if (hardwareAccelerated) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    private void applySoftwareFlag(Uri uri) {
        String param = uri.getQueryParameter("mc-web-software");
        if (StringUtils.isNotEmpty(param)) {
            softwareAccelerated = Boolean.parseBoolean(param);
        }
        if (softwareAccelerated) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void applyOrientation(Uri uri) {
        String orientation = uri.getQueryParameter("mc-web-orientation");
        Activity activity = html5Controller.getHostActivity();
        if (activity != null) {
            // A URL with no orientation parameter forces portrait, so each navigation resets the
            // orientation unless it asks for another.
            if (StringUtils.isNotEmpty(orientation)) {
                html5Controller.setOrientation(orientation);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    private void showLoadingDialog() {
        if (progressDialog == null) {
            // The view stays hidden until the dialog is shown, and cancelling the dialog closes
            // the page; the null check limits this to one dialog per controller.
            webView.setVisibility(View.INVISIBLE);

            progressDialog = ProgressHelper.createDialog(html5Controller.getHostActivity(), new ProgressHelper.ProgressListener() {
                @Override
                public void onCancel() {
                    notifyBack();
                }

                @Override
                public void onShown() {
                    webView.setVisibility(View.VISIBLE);
                }
            });
            progressDialog.show();
        }
    }

    public boolean hasHistory() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void handleBack() {
        if (hasHistory()) {
            goBack();
        } else {
            // With no history left, an origin marked as a call from an app finishes the host
            // activity; otherwise the host is asked to close the page.
            Uri originUri = Uri.parse(htmlExtra.getOriginUrl());
            if (WebUrlUtils.isCallApp(originUri)) {
                ActivityUtils.finishActivity(html5Controller.getHostActivity());
            } else {
                notifyBack();
            }
        }
    }

    public void onResume() {
        if (webView != null) {
            // Focus taken in onPause is given back on resume, so playback elsewhere can continue.
            audioManager.abandonAudioFocus(audioFocusListener);
            webView.onResume();
        }
        if (StringUtils.isNotEmpty(htmlExtra.getTitle())) {
            StatUtils.onStart(webView.getContext(), htmlExtra.getTitle());
        }
        // startTime is set only on the first resume, so the reported time runs from the first
        // resume to destroy.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    public void onPause() {
        if (webView != null) {
            // After 500 ms, transient music focus is requested up to ten times, stopping at the
            // first grant, so other players are asked to pause while this page is paused.
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioManager != null && audioFocusListener != null) {
                        int value = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
                        int timeOut = 0;
                        while (timeOut++ < 10) {
                            value = audioManager.requestAudioFocus(audioFocusListener,
                                    // Use the music stream.
                                    AudioManager.STREAM_MUSIC,
                                    // Request transient focus.
                                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            if (value == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                break;
                            }
                        }
                    }
                }
            }, 500);
            webView.onPause();
        }
        if (StringUtils.isNotEmpty(htmlExtra.getTitle())) {
            StatUtils.onEnd(webView.getContext(), htmlExtra.getTitle());
        }
    }

    public void onDestroy() {
        // Tracker events are reported before the view is cleared.
        tracker.report();

        // Timings are reported only when both a statistics id and a statistics name are set.
        if (StringUtils.isNotEmpty(htmlExtra.getStatisticsId()) && StringUtils.isNotEmpty(htmlExtra.getStatisticsName())) {
            long endTime = System.currentTimeMillis();
            long spentTime = endTime - startTime;
            reportStatistics(spentTime);
        }

        WebUtils.clearWebView(webView);
    }

    private void reportStatistics(long spentTimeMillis) {
        // Whole seconds pick the bucket. For example, 12500 ms gives 12, which falls in
        // "(10-30秒)"; the exact millisecond total is logged as a separate event.
        int seconds = (int) (spentTimeMillis / 1000);
        String event;
        if (seconds < 5) {
            event = htmlExtra.getStatisticsName() + "(小于5秒)";
        } else if (seconds < 10) {
            event = htmlExtra.getStatisticsName() + "(5-10秒)";
        } else if (seconds < 30) {
            event = htmlExtra.getStatisticsName() + "(10-30秒)";
        } else if (seconds < 60) {
            event = htmlExtra.getStatisticsName() + "(30-60秒)";
        } else {
            event = htmlExtra.getStatisticsName() + "(大于60秒)";
        }
        CoreLogger.logEvent(htmlExtra.getStatisticsId(), htmlExtra.getStatisticsName(), spentTimeMillis);
        CoreLogger.logEvent(htmlExtra.getStatisticsId() + "-duration", event);
    }

    public void onFileChosen(Uri uri) {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(uri);
            // The callback is cleared after use, so it receives only one value and a later cancel
            // does not reach it.
            fileCallback = null;
        }
        tempFile = null;
    }

    public void onFilesChosen(Uri[] uris) {
        if (fileCallbackMulti != null) {
            fileCallbackMulti.onReceiveValue(uris);
            fileCallbackMulti = null;
        }
        tempFile = null;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public String getCurrentUrl() {
        return webView.getUrl();
    }

    public ProtocolDispatcher getProtocolData() {
        return webView.getProtocolContext().getProtocolHandler();
    }

    public void reload() {
        // On an error page, the built URL is loaded again, with POST data if the first load was a
        // POST; otherwise the current page is reloaded.
        if (CallalinWebViewClient.isErrorPage(webView.getUrl())) {
            if (htmlExtra.isLoadUrlWithPost()) {
                webView.postUrl(builtUrl, htmlExtra.getPostData());
            } else {
                webView.loadUrl(builtUrl);
            }
        } else {
            webView.reload();
        }

        // Cleared so that a switch is not tracked against the page shown before the reload.
        lastUrl = null;
    }

    public ShareParams getProtocolState() {
        return shareParams;
    }

    public void addJsBridge(JsBridge jsBridge) {
        webView.attachBridge(jsBridge);
    }

    public File getTempFile() {
        return tempFile;
    }
}
