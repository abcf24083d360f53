package cn.callalin.android.core.utils;

import android.content.res.Resources;

public class DimensionUtils {

    public static int dipToPixel(float dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }
}
