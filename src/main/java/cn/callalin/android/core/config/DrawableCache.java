package cn.callalin.android.core.config;

import android.content.Context;

/** The DataManager that CallalinConfig keeps: bound to the application context. */
public class DrawableCache implements DataManager {

    private final Context context;

    public DrawableCache(Context context) {
        this.context = context.getApplicationContext();
    }
}
