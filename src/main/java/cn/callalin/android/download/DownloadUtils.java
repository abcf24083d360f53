/*
 * Static helpers for the download feature. URL extension and MD5 helpers are used to name stored
 * files. Package-manager helpers read an APK archive's package name and version, fetch the app's
 * own icon and label, and start the installer for a downloaded APK. Every method that calls the
 * package manager catches its exceptions, logs them and returns a fallback value instead.
 */
package cn.callalin.android.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.callalin.android.core.utils.FileUtils2;
import cn.callalin.android.core.utils.LogUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloadUtils {

    /**
     * 获取URL扩展名
     */
    public static String getExtension(String url) {
        // Takes everything from the last dot, dot included, anywhere in the URL: .../app.apk gives
        // .apk, a URL whose only dot is in the host gives text such as .com/file, and a URL with
        // no dot gives null.
        int index = url.lastIndexOf('.');
        return index != -1 ? url.substring(index) : null;
    }

    /**
     * 计算字符串MD5值
     */
    public static String md5(String text) {
        String digest = null;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; the 16 digest bytes become 32 lowercase
            // hex characters, two per byte, and null is returned only if MD5 is unavailable.
            instance.update(text.getBytes());
            byte[] bytes = instance.digest();
            StringBuffer sb = new StringBuffer();
            for (byte b : bytes) {
                // Masking turns the signed byte into a value from 0 to 255 before it is formatted.
                sb.append(String.format("%02x", b & 0xff));
            }
            digest = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // ignored
        }
        return digest;
    }

    /**
     * 判定扩展名是否有效，目前只允许[a-zA-Z0-9]
     */
    public static boolean isValidExtension(String extension) {
        boolean result = false;
        if (extension != null) {
            int length = extension.length();
            // Examples: .apk passes; .tar.gz fails at its second dot and .com/file at the slash;
            // anything longer than ten characters, dot included, fails at once; null gives false.
            boolean valid = length <= 10 && extension.charAt(0) == '.';
            for (int i = 1; valid && i < length; i++) {
                char c = extension.charAt(i);
                if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))) {
                    valid = false;
                }
            }
            result = valid;
        }
        return result;
    }

    public static String getArchivePackageName(Context context, String filePath) {
        String packageName = null;
        try {
            // Parses the archive file without installing it; when the file isn't a readable APK
            // the info is null and so is the result.
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                packageName = packageInfo.applicationInfo.packageName;
            }
        } catch (Exception e) {
            LogUtils.debug("DownloadManager", e);
        }
        return packageName;
    }

    public static Bitmap getAppIcon(Context context) {
        Bitmap result = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            Drawable drawable = packageManager.getApplicationInfo(context.getPackageName(), 0).loadIcon(packageManager);
            // Only an icon that is a BitmapDrawable yields a bitmap; any other drawable type fails
            // the cast, which is caught, and null is returned.
            result = ((BitmapDrawable) drawable).getBitmap();
        } catch (Exception e) {
            LogUtils.debug("DownloadManager", e);
        }
        return result;
    }

    public static boolean installApk(Context context, String title, String path) {
        boolean result = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the context passed in need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FileUtils2.setFileIntent(context, intent, "application/vnd.android.package-archive", new File(path), false);
            context.startActivity(intent);
            // True means only that the installer activity was started, not that the install
            // succeeded.
            result = true;
        } catch (Exception e) {
            LogUtils.debug("DownloadManager", e);
        }
        return result;
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return (String) packageManager.getApplicationLabel(appInfo);
        } catch (Exception e) {
            LogUtils.log("默认替换", "Exception=" + e.toString());
        }
        // The fallback is a single space, not null or an empty string.
        return " ";

    }

    public static int getArchiveVersionCode(Context context, String path) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
            // A file that can't be parsed ends in the catch block and gives 0.
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            LogUtils.log("默认替换", "Exception=" + e.toString());
        }
        return versionCode;
    }

    public static String getArchiveVersionName(Context context, String path) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (Exception e) {
            LogUtils.debug("DownloadManager", e);
        }
        return null;
    }

}
