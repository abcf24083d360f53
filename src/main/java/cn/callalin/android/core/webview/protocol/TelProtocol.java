/*
 * Turns a tel URI from the web view into a phone call through PhoneCallManager. It parses the
 * number from the URI and logs the request. It then builds a PhoneCallRequest, labelled either by
 * the URI's click path or by the context data. Finally it either dials at once or shows a confirm
 * dialog on the current activity, whose buttons dial or cancel.
 */
package cn.callalin.android.core.webview.protocol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import cn.callalin.android.core.CoreLogger;
import cn.callalin.android.core.callphone.PhoneCallManager;
import cn.callalin.android.core.callphone.PhoneCallRequest;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.webview.WebUrlUtils;
import cn.callalin.android.core.webview.bean.UrlParams;
import cn.callalin.android.core.webview.core.ProtocolContext;

public class TelProtocol {
    private Uri uri;

    public TelProtocol(Uri uri) {
        this.uri = uri;
    }

    public String handle(ProtocolContext context) {
        dialPhone(context);
        return null;
    }

    /**
     * 拨打电话
     */
    private void dialPhone(ProtocolContext context) {
        final UrlParams params = new UrlParams();
        params.name = parsePhoneNumber(uri.toString());

        final Activity currentActivity = CallalinConfig.getCurrentActivity();
        // If there is no parsable number or no current activity, nothing is logged or dialled.
        if (StringUtils.isEmpty(params.name) || currentActivity == null) {
            return;
        }

        final String data = context.getData();
        CoreLogger.logRequest(data);

        params.value = "提示";
        String clickPath = WebUrlUtils.getClickPath(uri);
        // A click path in the URI selects the "openres" label with the path as extra. Otherwise
        // the fixed label is paired with the context data.
        if (StringUtils.isNotEmpty(clickPath)) {
            params.label = "openres";
            params.extra = clickPath;
        } else {
            params.label = "45cd9c4c-c62d-400a-a12b-364a0f25f59d";
            params.extra = data;
        }

        PhoneCallRequest request = new PhoneCallRequest(params.name, params.label, params.extra, "提示");
        // When WebUrlUtils.isNotCallAction is false, the request is dialled immediately without
        // confirmation and no dialog is shown.
        if (!WebUrlUtils.isNotCallAction(uri)) {
            request.setNeedConfirm(false);
            PhoneCallManager.getInstance().dial(request);
            return;
        }

        // On the confirm path, the request is still handed to dial first, marked as needing
        // confirmation; the buttons then dial or cancel by number.
        request.setNeedConfirm(true);
        PhoneCallManager.getInstance().dial(request);
        String prompt = "拨打电话：" + params.name;
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setMessage(prompt);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PhoneCallManager.getInstance().dial(params.name);
                CoreLogger.logConfirm(data);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PhoneCallManager.getInstance().cancel(params.name);
                CoreLogger.logCancel(data);
            }
        });
        // The dialog can only close through one of its two buttons, and each button logs its
        // outcome.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private String parsePhoneNumber(String url) {
        LogUtils.debug("TelProtocol", "tel-protocol : " + url);
        // Exactly two parts are required and dashes are dropped, so "tel:010-8888-1234" gives
        // "01088881234". Any other split count, such as "tel:1:2", returns null.
        String[] items = url.split(":");
        if (items.length == 2) {
            return items[1].replace("-", "");
        }
        return null;
    }
}
