package cn.callalin.android.core.utils;

public class AppUtils {

    public static String getVersionName() {
        return DeviceUtils.getVersionName();
    }

    public static String getAppName() {
        return DeviceUtils.getAppName();
    }
}
