/*
 * Account-module helpers: stat events go out under one fixed key, the share app key is read from
 * app meta-data and kept in a static cache, the bind-third-party prompt depends on user state plus
 * a boolean resource, and two agreement pages open through WebUtils.
 */
package cn.callalin.android.account.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.RestrictTo;

import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.WebUtils;
import cn.callalin.android.framework.core.R;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AuthUtils {
	
	/**
	 * Set by getShareAppKey; an empty value is not treated as cached, so the meta-data is read
	 * again on the next call.
	 */
	private static String cachedAppKey;

	public static String APP_KEY_CACHE = "auth";
	
	public static void onEvent(String stat) {
		StatUtils.onEvent(APP_KEY_CACHE, stat);
	}

	/**
     *  微信第三方登录，获取appKey
     * @return wechat_share_appKey를 가져옴.
     */
    public static String getShareAppKey() {
    	if(StringUtils.isNotEmpty(cachedAppKey)){
    		return cachedAppKey;
    	}
        String appKey = "";
        Bundle bundle = DeviceUtils.getAppMetaData();
        if (bundle != null) {
            appKey = String.valueOf(bundle.get("wechat_share_appKey"));
        }
        if (StringUtils.isEmpty(appKey)) {
            appKey = "";
        }
        // Drops a leading "mc_" marker, so "mc_abc" is cached as "abc".
        if (appKey.startsWith("mc_")) {
            appKey = appKey.substring(3);
        }
        cachedAppKey = appKey;
        return cachedAppKey;
    }

    public static boolean isBindThirdShown(Activity activity, AuthUser authUser) {
        // The null checks run before any member call, and the resource flag is read last, only
        // when the user needs a third-party binding.
        return activity != null && authUser != null && authUser.isNeedBindThird()
                && activity.getResources().getBoolean(R.bool.account__show_bind_third_after_login);
    }

    public static void openUserAgreement(Context context) {
        WebUtils.openUrl(context, "https://agreement.example/agreements/userAgreement.html#/");
    }

    public static void openPrivacyAgreement(Context context) {
        WebUtils.openUrl(context, "https://agreement.example/agreements/privateAgreement.html#/");
    }
}
