// Stand-in for Huawei's HMSAgent, which no registry serves. Push is its push part: getToken(handler)
// asks the HMS app for a token by an Intent (the token comes back to the app's PushReceiver), and
// enableReceiveNormalMsg(enable, handler) turns receiving on or off. Without the HMS app the
// handler hears so.
package com.huawei.android.hms.agent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class HMSAgent {

    public static final String HMS_PACKAGE = "com.huawei.hwid";
    public static final String ACTION_GET_TOKEN = "com.huawei.hms.action.GET_TOKEN";
    /** Result code when the HMS app is missing. */
    public static final int NO_HMS = 907135000;

    private static Context context;

    public static boolean init(Context appContext) {
        context = appContext;
        return true;
    }

    private static boolean hmsInstalled() {
        try {
            context.getPackageManager().getPackageInfo(HMS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    public static final class Push {

        private static boolean receiving = true;

        public static void getToken(com.huawei.android.hms.agent.push.handler.GetTokenHandler handler) {
            if (!hmsInstalled()) {
                handler.onResult(NO_HMS);
                return;
            }
            Intent intent = new Intent(ACTION_GET_TOKEN).setPackage(HMS_PACKAGE);
            intent.putExtra("appPackage", context.getPackageName());
            context.startService(intent);
            handler.onResult(0);
        }

        public static void enableReceiveNormalMsg(boolean enable, com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler handler) {
            if (!hmsInstalled()) {
                handler.onResult(NO_HMS);
                return;
            }
            receiving = enable;
            handler.onResult(0);
        }

        public static boolean isReceiving() {
            return receiving;
        }
    }
}
