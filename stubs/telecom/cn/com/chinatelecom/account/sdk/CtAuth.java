/*
 * Stand-in for the China Telecom one-key login SDK (cn.com.chinatelecom.account), which is not
 * served. A sign-in service is not rebuilt: this answers as a device without China Telecom's
 * service does (no pre-login, and the login page reports that the user chose another number),
 * so the app falls back to SMS login.
 */
package cn.com.chinatelecom.account.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.chinatelecom.account.api.CtSetting;

public class CtAuth {
    private static final CtAuth instance = new CtAuth();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static CtAuth getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appKey, boolean debug) {
    }

    public void requestPreLogin(CtSetting setting, final ResultListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult("{\"result\":-8001,\"msg\":\"no China Telecom mobile network\"}");
            }
        });
    }

    public void openAuthActivity(Context context, AuthPageConfig config, final ResultListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult("{\"result\":80201,\"msg\":\"switch to another number\"}");
            }
        });
    }

    public void finishAuthActivity() {
    }
}
