// Stand-in for the QQ SDK (com.tencent.tauth), which no registry serves. Sign-in and share are
// handed to the QQ app by an Intent where it is installed; its answer comes back through
// onActivityResultData. Where no QQ app is installed the listener hears so.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {

    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_SHARE = 10103;
    public static final String ACTION = "com.tencent.tauth.ACTION_REQUEST";
    public static final String[] PACKAGES = {"com.tencent.mobileqq", "com.tencent.tim"};
    /** Extras of the QQ app's answer: the JSON response, or an error code and message. */
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        return request(activity, "login", params, REQUEST_LOGIN, listener) ? 0 : -1;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        request(activity, "shareToQQ", params, REQUEST_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        request(activity, "shareToQzone", params, REQUEST_SHARE, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        request(activity, "publishToQzone", params, REQUEST_SHARE, listener);
    }

    private boolean request(Activity activity, String method, Bundle params, int requestCode, IUiListener listener) {
        for (String pkg : PACKAGES) {
            Intent intent = new Intent(ACTION).setPackage(pkg);
            if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                intent.putExtras(params);
                intent.putExtra("method", method);
                intent.putExtra("appid", token.getAppId());
                activity.startActivityForResult(intent, requestCode);
                return true;
            }
        }
        listener.onError(new UiError(-6, "QQ is not installed", method));
        return false;
    }

    /** Hands the QQ app's answer to the listener: OK with a response, an error, or a cancel. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra(KEY_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, -1), data.getStringExtra(KEY_ERROR_MSG), null));
        } else {
            try {
                String response = data.getStringExtra(KEY_RESPONSE);
                listener.onComplete(new JSONObject(response == null ? "{}" : response));
            } catch (Exception e) {
                listener.onError(new UiError(-4, "bad response", e.getMessage()));
            }
        }
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }
}
