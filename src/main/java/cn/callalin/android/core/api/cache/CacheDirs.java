/*
 * Picks a directory for the file cache. The first choice is the external
 * Android/data/<package>/cache, used when external storage is mounted and write permission is
 * granted. Otherwise the context's internal cache dir is used, and failing that a fixed path under
 * /data/data. The chosen directory is created if absent and returned only if it exists afterwards,
 * otherwise null.
 */
package cn.callalin.android.core.api.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.PermissionChecker;

import cn.callalin.android.core.utils.LogUtils;

import java.io.File;
import java.io.IOException;

public final class CacheDirs {

    public static File getCacheDirectory(Context context) {
        return resolveCacheDirectory(context, true);
    }

    public static File resolveCacheDirectory(Context context, boolean preferExternal) {
        // Starting from "" and swallowing NullPointerException make an unavailable state read as
        // not mounted, which skips the external branch.
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            // 按外部存储不可用处理
        }
        File appCacheDir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(state) && hasWritePermission(context)) {
            appCacheDir = getExternalCacheDirectory(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            // Last resort, used when getCacheDir returns null.
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            LogUtils.warn("cache", String.format(
                    "Can't define system cache directory! trying to use '%s'",
                    cacheDirPath));
            appCacheDir = new File(cacheDirPath);
        }
        if (appCacheDir != null) {
            if (!appCacheDir.exists()) {
                appCacheDir.mkdirs();
            }
        }
        // mkdirs can fail without throwing; the exists check turns that into null, which
        // createDefault turns into CacheConfig.DEFAULT.
        return appCacheDir == null || !appCacheDir.exists() ? null : appCacheDir;
    }

    private static File getExternalCacheDirectory(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        // cache 目录:Android/data/packageName/cache
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            // Returning null lets the caller fall back to internal storage.
            if (!appCacheDir.mkdirs()) {
                LogUtils.warn("cache", "Unable to create external cache directory");
                return null;
            }
            try {
                // .nomedia is written only when the directory is newly created; if writing it
                // fails, that is logged and the directory is still used.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                LogUtils.info("cache", "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    private static boolean hasWritePermission(Context context) {
        return PermissionChecker.checkCallingOrSelfPermission(context,
                "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

}
