/*
 * Stand-in for SmartShow 2.x (com.coder.zzq.smartshow, not served here): init keeps the
 * application context.
 */
package com.coder.zzq.smartshow;

import android.content.Context;

public final class SmartShow {
    private static Context context;

    private SmartShow() {
    }

    public static void init(Context context) {
        SmartShow.context = context.getApplicationContext();
    }

}
