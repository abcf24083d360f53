/*
 * Lists the two supported third-party login platforms, each with a platform value string and a
 * Chinese message shown while logging in with it. The static helpers map a constant name to a
 * platform and check whether WeChat login can be offered. Offering it requires a non-empty share
 * app key and a WXEntryActivity class under the app's package. A separate check asks the package
 * manager whether WeChat is installed.
 */
package cn.callalin.android.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.RestrictTo;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.share.callalin_share_sdk.model.WechatShareChannel;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public enum ThirdLoginPlatform {
    QQ("qq-space", "正在使用QQ登录"),
    WECHAT("weixin", "正在使用微信登录"),
    ;

    public final String thirdPartyValue;
    public final String loginMessage;

    ThirdLoginPlatform(String thirdPartyValue, String loginMessage) {
        this.thirdPartyValue = thirdPartyValue;
        this.loginMessage = loginMessage;
    }

    /**
     * valueOf matches the constant name, not thirdPartyValue, so "WECHAT" gives WECHAT while
     * "weixin" gives null. A null input also gives null, because the exception it raises is caught
     * here.
     */
    public static ThirdLoginPlatform from(String value) {
        ThirdLoginPlatform platform = null;
        try {
            platform = valueOf(value);
        } catch (Exception e) {
            // ignore
        }
        return platform;
    }

    /**
     * Class.forName either returns a class or throws, so once the app key is non-empty, the result
     * depends only on whether <package>.wxapi.WXEntryActivity loads. Only ClassNotFoundException
     * is caught here.
     */
    public static boolean isWechatEnable() {
        boolean shouldLoginByWechat = false;
        try {
            WechatShareChannel wechatShareChannel = new WechatShareChannel();
            shouldLoginByWechat = !StringUtils.isEmpty(wechatShareChannel.getAppKey());
            if (shouldLoginByWechat) {
                Class<?> wxEntryActivityClass = Class.forName(CallalinConfig.getPackageName() + ".wxapi.WXEntryActivity");
                shouldLoginByWechat = wxEntryActivityClass != null;
            }
        } catch (ClassNotFoundException e) {
            shouldLoginByWechat = false;
        }
        return shouldLoginByWechat;
    }


    public static boolean isWechatInstalled(Context context) {
        try {
            // The lookup is only for its exception: a package that is not found gives false, and
            // any result at all gives true.
            context.getPackageManager().getApplicationInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
