// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: its file log switch.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class Logger {

    public static void enablePushFileLog(Context context) {
        Log.d("MiPush", "file log on");
    }
}
