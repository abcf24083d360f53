package cn.callalin.android.push.oppo;

import android.content.Context;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.push.helper.PushUtils;

public class OppoConfig {

    /**
     * Available only when the isSupportPush check passes and both key and secret are non-empty. An
     * empty value from either getter makes the channel unavailable.
     */
    public static boolean isAvailable(Context context) {
        return com.coloros.mcssdk.PushManager.isSupportPush(context) && isConfigured(context);
    }

    private static boolean isConfigured(Context context) {
        return StringUtils.isNotEmpty(getAppKey(context)) && StringUtils.isNotEmpty(getAppSecret(context));
    }

    public static String getAppKey(Context context) {
        return PushUtils.getMetaValue(context, "OPPO_PUSH_APP_KEY", "appkey=");
    }

    public static String getAppSecret(Context context) {
        return PushUtils.getMetaValue(context, "OPPO_PUSH_APP_SECRET", "appsecret=");
    }
}
