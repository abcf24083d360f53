package cn.callalin.android.core.utils;

import android.content.res.Resources;

public class DimenUtils {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
