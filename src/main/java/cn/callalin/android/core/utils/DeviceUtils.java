/*
 * Static helpers that answer device and app questions: ROM detection from system properties,
 * device identifiers (telephony device id, MAC address, Android ID), this app's package info,
 * screen and system bar sizes, and jumps into system settings. Most helpers reach the app through
 * CallalinConfig.getContext(), so that context must be set before they run. Several results are
 * cached in static fields on first success (MIUI flag, MIUI version name, version code and name)
 * and are not recomputed once set. Failures are mostly logged and turned into fallback values such
 * as false, 0, "" or null rather than thrown.
 */
package cn.callalin.android.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.config.statusbar.StatusBarStyler;
import cn.callalin.android.core.config.statusbar.StatusBarStylerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 设备工具类
 * 提供获取设备的尺寸，dpi等实用方法
 */
public class DeviceUtils {
    /**
     * 设备的状态栏样式设置器
     */
    private static StatusBarStyler styler = StatusBarStylerFactory.create();

    /**
     * Tri-state cache for isMiui: null means not yet probed; once set it is never recomputed.
     */
    private static Boolean miuiFlag = null;//是否MIUI

    /**
     * Cached result of getMiuiVersionName; while the property read yields nothing it stays null,
     * so the next call probes again.
     */
    private static String miuiVersionName;//MIUI版本名称

    /**
     * null means not yet looked up; a failed lookup stores "" and is not retried.
     */
    private static String versionName = null;
    /**
     * 0 means not yet known; a failed lookup leaves it at 0, so the next call asks PackageManager
     * again.
     */
    private static int versionCode = 0;

    /**
     * 判断当前设备的SDK版本是否不低于指定的SDK版本号
     *
     * @param sdkInt 指定的SDK版本号
     * @return 当前设备SDK版本不低于指定版本则返回true，否则返回false
     */
    public static boolean isSdkAtLeast(int sdkInt) {
        // Compares against Build.VERSION.SDK_INT through getSdkInt. For example, on API 26
        // isSdkAtLeast(23) is true and isSdkAtLeast(28) is false.
        return getSdkInt() >= sdkInt;
    }

    /**
     * 获取当前设备的SDK 版本号
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 判断是否miui系统
     * 通过系统属性中是否存在 ro.miui.ui.version.code 判断
     */
    public static boolean isMiui() {
        // The flag is set to false before probing, so a read failure leaves a cached false instead
        // of retrying on every call.
        if (miuiFlag == null) {
            miuiFlag = false;

            BufferedReader bufferedReader = null;
            try {
                InputStreamReader inputStreamReader;
                // On API 26 and above it scans the output of the getprop command; below that it
                // reads /system/build.prop directly. Any line containing the key counts, whatever
                // its value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Process process = Runtime.getRuntime().exec("getprop");
                    inputStreamReader = new InputStreamReader(process.getInputStream());
                } else {
                    File file = new File("/system/build.prop");
                    inputStreamReader = new FileReader(file);
                }
                bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.contains("ro.miui.ui.version.code")) {
                        miuiFlag = true;
                        break;
                    }
                }
            } catch (IOException e) {
                LogUtils.debug("默认替换", e);
            } finally {
                // Runs on every path, including after the early break once the key is found.
                IOUtils.closeQuietly(bufferedReader);
            }
        }
        return miuiFlag.booleanValue();
    }

    /**
     * 是否是Flyme系统
     */
    public static boolean isFlyme() {
        boolean result = false;
        try {
            // Matches "flyme" anywhere in the lower-cased Build.DISPLAY string; any exception,
            // such as a null display string, yields false.
            result = Build.DISPLAY.toLowerCase().contains("flyme");
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
        return result;
    }


    /**
     * 设置状态栏是否为深色
     */
    public static void setStatusBarDark(boolean dark, Activity activity) {
        // Delegates to the StatusBarStyler that StatusBarStylerFactory created once, when the
        // class was loaded.
        styler.setDark(dark, activity);
    }

    /**
     * 获取miui的版本名称
     */
    public static String getMiuiVersionName() {
        if (miuiVersionName == null) {
            BufferedReader bufferedReader = null;
            try {
                // Only the first output line is kept; if readLine returns null the cache stays
                // null and the next call runs getprop again.
                Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                miuiVersionName = bufferedReader.readLine();
            } catch (IOException e) {
                LogUtils.debug("默认替换", e);
            } finally {
                IOUtils.closeQuietly(bufferedReader);
            }
        }

        return miuiVersionName;
    }

    public static String getDeviceId() {
        // "123" is the fallback when the telephony lookup fails or gives a blank value; when
        // Simulator.isSimulator() is true, a fixed 32-character id is returned and
        // TelephonyManager is never queried.
        String deviceId = "123";
        if (Simulator.isSimulator()) {
            deviceId = "77777777777777777777777777777777";
        } else {
            try {
                TelephonyManager telephonyManager =
                        (TelephonyManager) CallalinConfig.getContext()
                                .getSystemService(
                                        Context.TELEPHONY_SERVICE);
                // Any exception here is swallowed without logging, for example a SecurityException
                // when phone-state permission is missing or a failure from a null context; the
                // blank check below then applies the fallback.
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {

            }
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = "123";
            }
        }
        return deviceId;
    }

    /***
     * 获取设备的mac地址
     *
     * @param context Context对象
     */
    public static String getMacAddressFromContext(Context context) {
        // The context argument is not used; the result is identical to getMacAddress().
        return getMacAddress();
    }

    /**
     * Below API 23 it first tries WifiInfo. Otherwise, or when that value is invalid, it scans the
     * network interfaces for one named "wlan0" and formats its hardware address. It returns ""
     * when wlan0 has no hardware address, and "02:00:00:00:00:00" when nothing valid is found or
     * an exception occurs.
     */
    public static String getMacAddress() {
        // 兼容6.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiInfo wifiInfo = NetworkUtils.getWifiManager().getConnectionInfo();
            if (wifiInfo != null && isValidMac(wifiInfo.getMacAddress())) {
                return wifiInfo.getMacAddress();
            }
        }

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            if (CollectionUtils.isNotEmpty(all)) {
                for (NetworkInterface nif : all) {
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null) {
                            return "";
                        }

                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // Pads single-hex-digit bytes with a leading zero, so byte 0x0A
                            // becomes "0a". Negative bytes are masked with 0xFF into 128..255,
                            // which already give two hex digits. Six bytes therefore become
                            // "xx:xx:xx:xx:xx:xx" once the trailing colon is removed.
                            if (b >= 0 && b < 16) {
                                res1.append("0");
                            }
                            res1.append(Integer.toHexString(b & 0xFF)).append(":");
                        }

                        if (res1.length() > 0) {
                            // Drops the ':' appended after the last byte; the length check covers
                            // an empty address array.
                            res1.deleteCharAt(res1.length() - 1);
                        }

                        String macAddress = res1.toString();
                        if (isValidMac(macAddress)) {
                            return macAddress;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.debug("Exception", ex);
        }

        return "02:00:00:00:00:00";
    }

    /**
     * Rejects blank strings and the placeholder 02:00:00:00:00:00, compared case-insensitively.
     */
    private static boolean isValidMac(String mac) {
        // 02:00:00:00:00:00 视为无效地址
        return StringUtils.isNotEmpty(mac) && !"02:00:00:00:00:00".equalsIgnoreCase(mac);
    }

    public static String getAndroidId() {
        // Reads Settings.Secure.ANDROID_ID through the content resolver of the CallalinConfig
        // context.
        return Settings.Secure.getString(CallalinConfig.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getVersionCode() {
        // The cached value is returned only when it is non-zero; errors return 0 without caching
        // it.
        if (versionCode != 0) {
            return versionCode;
        }
        try {
            versionCode = CallalinConfig.getContext().getPackageManager()
                    .getPackageInfo(CallalinConfig.getContext().getPackageName(), 0)
                    .versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            LogUtils.debug("默认替换", e);
            return 0;
        }
    }


    /**
     * 获取当前应用版本名称
     */
    public static String getVersionName() {
        // Delegates to getPackageInfo for the app's own package with no flags; a null result
        // caches "" so the lookup is not repeated.
        if (versionName == null) {
            PackageInfo info = getPackageInfo(CallalinConfig.getContext().getPackageName(), 0);
            if (info != null) {
                versionName = info.versionName;
            } else {
                versionName = "";
            }
        }

        return versionName;
    }

    /**
     * 获取应用包的信息
     *
     * @param packageName 应用包名
     * @param flags       {@link PackageManager#GET_ACTIVITIES}
     *                    {@link PackageManager#GET_CONFIGURATIONS}
     *                    {@link PackageManager#GET_GIDS}
     *                    {@link PackageManager#GET_INSTRUMENTATION}
     *                    {@link PackageManager#GET_INTENT_FILTERS}
     *                    {@link PackageManager#GET_META_DATA}
     *                    {@link PackageManager#GET_PERMISSIONS}
     *                    {@link PackageManager#GET_PROVIDERS}
     *                    {@link PackageManager#GET_RECEIVERS}
     *                    {@link PackageManager#GET_RESOLVED_FILTER}
     *                    {@link PackageManager#GET_SERVICES}
     *                    {@link PackageManager#GET_SHARED_LIBRARY_FILES}
     *                    {@link PackageManager#GET_SIGNATURES}
     *                    {@link PackageManager#GET_UNINSTALLED_PACKAGES}
     * @return 包信息，获取失败时返回 null
     */
    public static PackageInfo getPackageInfo(String packageName, int flags) {
        PackageManager manager = CallalinConfig.getContext().getPackageManager();
        PackageInfo info = null;
        try {
            // NameNotFoundException and runtime errors from PackageManager are both logged and
            // become a null return.
            info = manager.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            LogUtils.debug("默认替换", e);
        }
        return info;
    }

    /**
     * 获取屏幕的真实高度
     */
    @SuppressLint("NewApi")
    public static int getRealHeight(WindowManager windowManager) {
        // There are three paths. On API 14–16 it calls Display.getRawHeight by reflection, and 0
        // is returned if that fails. On API 17 and above it uses getRealSize. On older releases it
        // uses DisplayMetrics.heightPixels.
        int height;
        Display display = windowManager.getDefaultDisplay();

        // 通过反射获取当前屏幕的真实高度
        if (isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && !isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                height = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                height = 0;
                LogUtils.debug("默认替换", e);
            }
        } else if (isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            // getRealSize reports the full display, including areas covered by system bars.
            Point size = new Point();
            display.getRealSize(size);
            height = size.y;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
        }

        return height;
    }

    /**
     * 获取屏幕的真实宽度
     */
    public static int getRealWidth(WindowManager windowManager) {
        // Uses getRealSize directly, which exists from API 17, so the width includes areas covered
        // by system bars.
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size.x;
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // Looks up the framework dimension "status_bar_height" in system resources, converted to
        // pixels for the device density.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 判断是否存在导航栏
     */
    public static boolean hasNavigationBar(WindowManager windowManager) {
        boolean result = false;

        // 当前屏幕的实际可用高度
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        Point point1 = new Point();
        // getSize gives the app-usable area and getRealSize the whole display. Any height
        // difference counts as a navigation bar, e.g. real height 2340 against usable 2214 gives
        // true. Only heights are compared, so a difference in width alone leaves the result false.
        display.getSize(point);
        display.getRealSize(point1);

        // 实际高度与实际可用高度不同，说明存在导航栏
        if (point1.y != point.y) {
            result = true;
        }

        return result;
    }

    /**
     * 获取导航栏的高度
     *
     * @return 如果判断出当前不存在导航栏，则返回0
     */
    public static int getNavigationBarHeight(WindowManager windowManager) {
        // Returns 0 unless hasNavigationBar sees a height gap. Otherwise it reads the framework
        // "navigation_bar_height" dimension through the app context's resources, not through
        // Resources.getSystem() as getStatusBarHeight does.
        if (!hasNavigationBar(windowManager)) {
            return 0;
        }

        Context context = CallalinConfig.getContext();
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 获取rom build id
     *
     * @return rom build id
     */
    public static String getBuildId() {
        return Build.ID;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取当前应用的名称
     */
    public static String getAppName() {
        String name;
        try {
            PackageManager packageManager = CallalinConfig.getContext().getPackageManager();
            // The label comes from the ApplicationInfo loaded with GET_META_DATA, and
            // String.valueOf turns the CharSequence label into a String. Any failure yields "".
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    CallalinConfig.getContext().getPackageName(),
                    PackageManager.GET_META_DATA);

            name = String.valueOf(applicationInfo.loadLabel(CallalinConfig.getContext().getPackageManager()));
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
            name = "";
        }
        return name;
    }

    /**
     * 判断指定包名的APK是否已安装
     */
    public static boolean isAppInstalled(String appPackage) {
        // Null or blank names return false at once. A package counts as installed only if
        // PackageManager gives it a launch intent, so an installed app without a launcher entry
        // reports false. Exceptions also yield false.
        if (StringUtils.isEmpty(appPackage)) {
            return false;
        }
        boolean installed = false;
        try {
            PackageManager packageManager = CallalinConfig.getContext().getPackageManager();
            Intent mIntent = packageManager.getLaunchIntentForPackage(appPackage);
            if (mIntent != null) {
                installed = true;
            }
        } catch (Exception e) {
        }

        return installed;
    }

    /**
     * 获取应用程序 metaData 中定义的属性
     *
     * @return 应用程序 metaData
     */
    public static Bundle getAppMetaData() {
        Bundle metaData = null;
        try {
            PackageManager pm = CallalinConfig.getContext().getPackageManager();
            ApplicationInfo info =
                    pm.getApplicationInfo(CallalinConfig.getContext().getPackageName(), PackageManager.GET_META_DATA);

            // This is the manifest meta-data bundle; it is null when the app declares none or when
            // the package lookup fails.
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.debug("默认替换", e);
        }

        return metaData;
    }

    public static boolean areNotificationsEnabled() {
        // Wraps the CallalinConfig context in NotificationManagerCompat and reports whether
        // notifications are allowed for this app.
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(CallalinConfig.getContext());

        return managerCompat.areNotificationsEnabled();
    }

    /**
     * 跳转到系统设置的通知权限 页面
     */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        // The intent is chosen by API level. API 26 and above passes the package through
        // EXTRA_APP_PACKAGE. API 21–25 uses the "app_package" and "app_uid" extras. Older releases
        // open the app details page through a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // android 5.0-7.x
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            // android 5.0 以下打开应用详情页面
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        }
        // setFlags replaces any flags added above with NEW_TASK alone, which allows launching from
        // a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
