/*
 * Builds paths under the app's folder on primary external storage (Android/data/<package>) and the
 * path of the internal cache directory. The external helpers first require the storage state
 * MEDIA_MOUNTED and return null otherwise. The external paths are built by hand from the package
 * name, and nothing here creates directories.
 */
package cn.callalin.android.core.utils;

import android.os.Environment;

import cn.callalin.android.core.config.CallalinConfig;

import java.io.File;

/**
 * 存储文件相关工具类
 */
public class StorageUtils {

    /**
     * 检查SD Card是否可用，如果可用且文件存在，返回应用程序用到的外部文件。
     *
     * @return 外部的文件，不存在时返回 null
     */
    public static File getExternalFilePath(String fileName) {
        String state = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            // The file is returned only if it already exists; a mounted card without the file also
            // yields null.
            File external = new File(android.os.Environment.getExternalStorageDirectory(),
                    "/Android/data/" + CallalinConfig.getContext().getPackageName() + "/files/" + fileName);
            if (external.exists()) {
                return external;
            }
        }
        return null;
    }

    /**
     * 检查SD Card是否可用，如果可用，返回应用程序用到的外部存储路径。
     *
     * @return 外部存储路径
     */
    public static String getExternalAppDir() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File external = new File(Environment.getExternalStorageDirectory(),
                    "/Android/data/" + CallalinConfig.getContext().getPackageName());
            return external.getPath();
        } else {
            return null;
        }
    }

    /**
     * 获取应用程序数据内部Cache目录路径
     *
     * @return 应用程序数据内部Cache目录路径
     */
    public static String getCacheDirPath() {
        // Returns the path of Context.getCacheDir(), the app's private internal cache directory.
        File cacheDir = CallalinConfig.getContext().getCacheDir();
        return cacheDir.getPath();
    }

    /**
     * @return cache path in sdcard
     */
    public static String getExternalCachePath() {
        // Appends "/cache" to the getExternalAppDir result, giving <external
        // root>/Android/data/<package>/cache; null when external storage is not mounted.
        String cacheDir = getExternalAppDir();
        if (StringUtils.isEmpty(cacheDir)) {
            return null;
        } else {
            return cacheDir + "/cache";
        }
    }

}
