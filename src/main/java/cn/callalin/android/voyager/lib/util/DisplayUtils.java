package cn.callalin.android.voyager.lib.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.DeviceUtils;

/**
 * Sizes in pixels for the app's screen: dp and sp conversions, dimension resources, screen size.
 */
public class DisplayUtils {

    private static DisplayMetrics metrics() {
        return CallalinConfig.getContext() != null
                ? CallalinConfig.getContext().getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * metrics().density);
    }

    public static int pxToDp(float px) {
        return Math.round(px / metrics().density);
    }

    public static int spToPx(float sp) {
        return Math.round(sp * metrics().scaledDensity);
    }

    public static int dimenToPx(int dimenId) {
        return CallalinConfig.getContext().getResources().getDimensionPixelSize(dimenId);
    }

    public static int dimenToPx(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getRealScreenHeight(Activity activity) {
        return activity == null ? getScreenHeight() : DeviceUtils.getRealHeight(activity.getWindowManager());
    }
}
