package cn.callalin.android.push.vivo;

import android.content.Context;
import android.os.Build;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.push.helper.PushUtils;

/**
 * The vivo channel needs a vivo device and the app's vivo push id in the manifest meta-data.
 */
public class VivoChecker {

    public static boolean isAvailable(Context context) {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER)
                && StringUtils.isNotEmpty(PushUtils.getMetaValue(context, "com.vivo.push.app_id", null));
    }
}
