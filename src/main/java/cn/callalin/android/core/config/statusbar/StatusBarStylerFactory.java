package cn.callalin.android.core.config.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/** The styler for this system: the platform's light-status-bar flag (Android 6 and later). */
public class StatusBarStylerFactory {

    public static StatusBarStyler create() {
        return new StatusBarStyler() {
            @Override
            public void setDark(boolean dark, Activity activity) {
                if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return;
                }
                View decor = activity.getWindow().getDecorView();
                int flags = decor.getSystemUiVisibility();
                decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        };
    }
}
