/*
 * Routes WebView chrome events to an optional WebChromeListener: progress, title, custom views and
 * file choosers. It shows native dialogs for JavaScript alert, confirm and prompt, and for
 * geolocation prompts, when shouldShowAlert allows; otherwise it falls back to the default
 * WebChromeClient behavior. Camera and microphone requests from the page first need the user's
 * approval in a dialog. Any Android runtime permissions still missing are then requested before
 * the page is granted access. Both listener and delegate are set through setters and may be null;
 * each callback checks them before use.
 */
package cn.callalin.android.core.webview.client;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.permission.model.PermissionsResult;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.PermissionUtils;
import cn.callalin.android.core.webview.core.JsBridgeMarker;
import cn.callalin.android.core.webview.core.WebChromeListener;
import cn.callalin.android.core.webview.core.WebClientListener;
import cn.callalin.android.core.webview.helper.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Webview的ChromeClient，主要处理js alert,confirm，定位，onProgressChanged等事件
 */
public class CallalinChromeClient extends WebChromeClient {

    /**
     * Receives progress, title, custom-view and file-chooser events; when null, those events are
     * dropped, except onShowFileChooser, which falls back to super.
     */
    private WebChromeListener listener;
    /**
     * Read only by shouldShowAlert, to allow dialogs on activities that lack the JsBridgeMarker
     * annotation.
     */
    private WebClientListener delegate;

    /**
     * 进度条变化
     *
     * @param webView     容器
     * @param newProgress 当前值
     */
    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if (listener != null) {
            listener.onProgressChanged(webView, newProgress);
        }
    }

    /**
     * 修改标题
     *
     * @param view  容器
     * @param title 标题字符串
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (listener != null) {
            listener.onReceivedTitle(title);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The activity comes from the WebView itself, so the dialog attaches to the hosting
        // screen; the geolocation and permission callbacks use CallalinConfig's current activity
        // instead.
        Activity activity = ActivityUtils.getActivity(view);
        if (shouldShowAlert(activity)) {
            DialogHelper.create(activity, message, "提示", new DialogHelper.ButtonCallback() {
                @Override
                public void onConfirm() {
                    result.confirm();
                }

                @Override
                public void onCancel() {
                    result.cancel();
                }
            }).show();
            // Returning true tells WebView this client will finish the JsResult, so each button
            // must call confirm or cancel for the page's script to resume.
            return true;
        } else {
            return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        Activity activity = ActivityUtils.getActivity(view);
        if (shouldShowAlert(activity)) {
            DialogHelper.create(activity, message, "", "确定", "取消", false, new DialogHelper.ButtonCallback() {
                @Override
                public void onConfirm() {
                    result.confirm();
                }

                @Override
                public void onCancel() {
                    result.cancel();
                }
            }).show();
            return true;
        } else {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        Activity activity = ActivityUtils.getActivity(view);
        if (shouldShowAlert(activity)) {
            // The input starts with the page's default value, and its text at confirm time is what
            // the script receives from prompt().
            final EditText input = new EditText(activity);
            input.setText(defaultValue);
            AlertDialog dialog = (AlertDialog) DialogHelper.create(activity, message, "", "确定", "取消", new DialogHelper.ButtonCallback() {
                @Override
                public void onConfirm() {
                    result.confirm(input.getText().toString());
                }

                @Override
                public void onCancel() {
                    result.cancel();
                }
            });
            // The input is attached after create but before show, so it appears inside the dialog;
            // the cast throws ClassCastException if DialogHelper returns anything other than an
            // AlertDialog.
            dialog.setView(input);
            dialog.show();
            return true;
        } else {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * 使用地理位置强制要求用户确定位置
     *
     * @param origin   地址
     * @param callback 回调
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        Activity activity = CallalinConfig.getCurrentActivity();
        if (shouldShowAlert(activity)) {
            DialogHelper.create(activity, origin + "想要使用您的手机的位置信息。", "温馨提示", "允许", "拒绝", false, new DialogHelper.ButtonCallback() {
                @Override
                public void onConfirm() {
                    // invoke(origin, allow, retain): approval is granted and remembered for this
                    // origin, while refusal passes false for both, so it is not retained and a
                    // later request can prompt again.
                    callback.invoke(origin, true, true);
                }

                @Override
                public void onCancel() {
                    callback.invoke(origin, false, false);
                }
            }).show();
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        Activity activity = CallalinConfig.getCurrentActivity();
        // With no live activity the request is denied at once rather than left pending.
        if (activity == null || activity.isFinishing()) {
            request.deny();
            return;
        }
        DialogHelper.create(activity, String.valueOf(request.getOrigin()) + "想要使用您的手机的摄像头或麦克风等设备。", "温馨提示", "允许", "拒绝", false, new DialogHelper.ButtonCallback() {
            @Override
            public void onConfirm() {
                // User approval in the dialog is only the first step; grantPermissions may still
                // ask the system for runtime permissions.
                grantPermissions(request);
            }

            @Override
            public void onCancel() {
                request.deny();
            }
        }).show();
    }

    /**
     * Maps WebView resources to Android permissions (audio capture to RECORD_AUDIO, video capture
     * to CAMERA), collecting only those not already held. Example: resources [video, audio] with
     * camera already granted gives needRequest [RECORD_AUDIO]. The whole resource array is granted
     * only if that system request grants everything; other resource types add nothing.
     */
    private void grantPermissions(final PermissionRequest request) {
        final String[] resources = request.getResources();
        if (resources != null) {
            List<String> needRequest = new ArrayList<>();
            for (String resource : resources) {
                if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)
                        && !PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                    needRequest.add(Manifest.permission.RECORD_AUDIO);
                } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)
                        && !PermissionUtils.hasPermission(Manifest.permission.CAMERA)) {
                    needRequest.add(Manifest.permission.CAMERA);
                }
            }
            // When nothing is missing, control falls through to the direct grant below.
            if (!needRequest.isEmpty()) {
                String[] permissions = new String[needRequest.size()];
                // The system request is made on the current activity, and the page's request is
                // settled only in the result callback.
                PermissionUtils.requestPermissions(CallalinConfig.getCurrentActivity(), (PermissionsResult result) -> {
                    if (result.getGrantedAll()) {
                        request.grant(resources);
                    } else {
                        request.deny();
                    }
                }, needRequest.toArray(permissions));
                return;
            }
        }
        // Reached when no runtime permission is missing, so the page gets every resource it asked
        // for.
        request.grant(resources);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (null != listener) {
            listener.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if (null != listener) {
            listener.onHideCustomView();
        }
    }

    /**
     * These three overloads reduce to one listener call, passing null for any accept type or
     * capture value not supplied; without a listener they do nothing.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        if (null != listener) {
            listener.openFileChooser(valueCallback, null, null);
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        if (null != listener) {
            listener.openFileChooser(valueCallback, acceptType, capture);
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        if (null != listener) {
            listener.openFileChooser(valueCallback, acceptType, null);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Without a listener the default implementation is used, which returns false, so WebView
        // shows no chooser.
        return null != listener ? listener.onShowFileChooser(webView, filePathCallback, fileChooserParams) : super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    public void setListener(WebChromeListener listener) {
        this.listener = listener;
    }

    public void setDelegate(WebClientListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Dialogs need a live activity, plus either the JsBridgeMarker annotation on its class or the
     * delegate opting in through needShowAlertOnOtherActivity.
     */
    private boolean shouldShowAlert(Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && (activity.getClass().isAnnotationPresent(JsBridgeMarker.class)
                || (delegate != null && delegate.needShowAlertOnOtherActivity()));
    }

}
