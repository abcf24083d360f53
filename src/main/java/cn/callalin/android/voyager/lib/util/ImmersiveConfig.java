package cn.callalin.android.voyager.lib.util;

import android.app.Activity;
import android.graphics.Color;

/**
 * Immersive screens: content is laid out under a transparent status bar.
 */
public class ImmersiveConfig {

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isImmersive() {
        return isEnabled();
    }

    public static boolean isImmersive(Activity activity) {
        return isImmersive();
    }

    public static void applyImmersive(Activity activity) {
        if (isImmersive()) {
            StatusBarHelper.setFullscreenFlags(activity.getWindow());
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
