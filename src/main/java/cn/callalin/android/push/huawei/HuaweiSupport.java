/*
 * Decides whether Huawei push can be used on this device by requiring three checks to pass, each
 * of which fails closed.
 */
package cn.callalin.android.push.huawei;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.push.helper.PushUtils;

import java.lang.reflect.Method;

public class HuaweiSupport {
    public static boolean isSupported(Context context) {
        // Stays 0 if the reflection fails or the property is missing or not numeric, because
        // parseInt then throws and the catch keeps the default.
        int rom = 0; // EMUI版本号,大于9即是支持华为推送
        Class<?> _class;
        try {
            _class = Class.forName("android.os.SystemProperties");
            Method get = _class.getDeclaredMethod("get", String.class);
            rom = Integer.parseInt((String)get.invoke(_class, "ro.build.hw_emui_api_level"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Version code of the com.huawei.hwid package; it stays 0 when that package is not
        // installed.
        int hwid = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.huawei.hwid", 0);
            if (packageInfo != null) {
                hwid = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // For example, an API level of 10 with hwid version 20401300 and an app id passes, while
        // level 9 fails whatever the other two checks give.
        return (rom > 9) && (hwid >= 20401300) && hasAppId(context);
    }

    private static boolean hasAppId(Context context) {
        return StringUtils.isNotEmpty(PushUtils.getMetaValue(context, "com.huawei.hms.client.appid", "appid="));
    }
}
