/*
 * Stand-in for the China Mobile one-key login SDK (com.cmic.sso.sdk), which is not served, under
 * the short names the app calls: auth.AuthnHelper, with static a(Context) = getInstance,
 * a(long) = setOverTime, static a(boolean) = setDebugMode, b(Context) = getNetworkType,
 * b(id, key, listener) = getPhoneInfo and a(id, key, listener) = loginAuth. A sign-in service is
 * not rebuilt: this answers as a device without China Mobile's service does (operator and network
 * type 0, no number, no token), so the app falls back to SMS login.
 */
package com.cmic.sso.sdk.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    private static final a_2 instance = new a_2();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static a_2 a(Context context) {
        return instance;
    }

    public static void a(boolean debug) {
    }

    public void a(long overTime) {
    }

    public JSONObject b(Context context) {
        return result("operatortype", 0, "networktype", 0);
    }

    public void b(String appId, String appKey, b listener) {
        answer(listener, result("resultCode", 200022, "desc", "no China Mobile network"));
    }

    public void a(String appId, String appKey, b listener) {
        answer(listener, result("resultCode", 200022, "desc", "no China Mobile network"));
    }

    private void answer(final b listener, final JSONObject result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(result);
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
