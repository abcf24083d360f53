// Stand-in for the Weibo 4.x SDK (com.sina.weibo.sdk), which no registry serves: knows whether the
// Weibo app is installed and keeps the app's AuthInfo.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static AuthInfo authInfo;

    public static boolean isWbInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
