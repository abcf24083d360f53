// Stand-in for the Weibo 4.x SDK (com.sina.weibo.sdk), which no registry serves: its logger, which
// other parts of the app use too.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
