/*
 * Stand-in for the China Mobile one-key login SDK (com.cmic.sso.sdk), which is not served:
 * auth.AuthnHelper, with static getInstance(Context), setOverTime(long), static
 * setDebugMode(boolean), getNetworkType(Context), getPhoneInfo(id, key, listener) and
 * loginAuth(id, key, listener). A sign-in service is
 * not rebuilt: this answers as a device without China Mobile's service does (operator and network
 * type 0, no number, no token), so the app falls back to SMS login.
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private static final AuthnHelper instance = new AuthnHelper();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AuthnHelper getInstance(Context context) {
        return instance;
    }

    public static void setDebugMode(boolean debug) {
    }

    public void setOverTime(long overTime) {
    }

    public JSONObject getNetworkType(Context context) {
        return result("operatortype", 0, "networktype", 0);
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        answer(listener, result("resultCode", 200022, "desc", "no China Mobile network"));
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        answer(listener, result("resultCode", 200022, "desc", "no China Mobile network"));
    }

    private void answer(final TokenListener listener, final JSONObject result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenComplete(result);
            }
        });
    }

    private static JSONObject result(String key1, Object value1, String key2, Object value2) {
        try {
            return new JSONObject().put(key1, value1).put(key2, value2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
