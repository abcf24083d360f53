/*
 * Resolves the app's working folders under one base directory and creates them when absent. Most
 * getters pass a relative name to getOrCreateDir, which joins it onto getBaseDir. The base is the
 * app's external files directory when storage is mounted and that directory is available, and
 * otherwise the internal files directory. The trace, trace log, point list, media and voice point
 * folders share a route parent. getPublicMarsRouteDir instead uses a folder under the public DCIM
 * directory and falls back to the temp folder.
 */
package cn.callalin.android.voyager.lib.framework.route;

import android.content.Context;
import android.os.Environment;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.io.File;

public class VoyagerDirs {
    private static String mapDirName = "callalin" + File.separator + "voyager";

    private static String routeDirName = "route";
    private static String traceDirName = "trace";
    private static String traceLogDirName = "tracelog";
    private static String pointListDirName = "pointlist";
    private static String voicePointsDirName = "voicepoints";
    private static String mediaDirName = "media";
    private static String continueDirName = "continue";

    private static String mapDirName2 = "map";
    private static String tempDirName = "temp";     // 缓存目录

    private static String noMediaName = ".nomedia";   // 防止视频出现在系统相册中
    private static String marsRouteDirName = "huoxingluxian";   // 火星路线目录

    private static String ttsDirName = "baidutts";  // 离线合成、播报声音输出目录

    private static String logDirName = "log";    // 日志目录

    private static String templateDirName = "template";    // 模板存放目录

    public static File getMapDir() {
        return getOrCreateDir(mapDirName2);
    }

    public static File getTraceDir() {
        return getOrCreateDir(routeDirName + File.separator + traceDirName);
    }

    public static File getTraceLogDir() {
        return getOrCreateDir(routeDirName + File.separator + traceLogDirName);
    }

    public static File getPointListDir() {
        return getOrCreateDir(routeDirName + File.separator + pointListDirName);
    }

    public static File getMediaDir() {
        return getOrCreateDir(routeDirName + File.separator + mediaDirName);
    }

    public static File getVoicePointsDir() {
        return getOrCreateDir(routeDirName + File.separator + voicePointsDirName);
    }

    public static File getTempDir() {
        return getOrCreateDir(tempDirName);
    }

    public static File getTemplateDir() {
        return getOrCreateDir(templateDirName);
    }

    public static File getPublicMarsRouteDir() {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // check sdcard
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), marsRouteDirName);
            // mkdirs also returns false when the folder already exists, so this message alone does
            // not mean the folder is missing. The File is returned in every case.
            if (!dir.mkdirs()) {
                LogUtils.error("DirUtils", "Directory not created: " + dir.getAbsolutePath());
            }
        } else {
            // Without mounted storage the temp folder is returned, so callers get a usable folder
            // but not a public one.
            dir = getTempDir();
        }
        return dir;
    }

    public static File getNoMediaDir() {
        return getOrCreateDir(noMediaName);
    }

    public static File getTtsDir() {
        return getOrCreateDir(ttsDirName);
    }

    public static File getLogDir() {
        return getOrCreateDir(logDirName);
    }

    private static File getOrCreateDir(String dirName) {
        File dir = new File(getBaseDir(), dirName);
        // mkdirs creates every missing parent; for example, asking for route/trace also creates
        // route. Its result is ignored, so a failed create still returns the File.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String getBaseDir() {
        String baseDirPath = "";
        // getExternalFilesDir can return null even when storage is mounted, so the path may still
        // be empty after this block.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Context context = CallalinConfig.getContext();
            File externalDir = context.getExternalFilesDir(null);
            if (externalDir != null) {
                baseDirPath = externalDir.getAbsolutePath();
            }
        }
        // Both unmounted storage and a null external directory end here, making the internal files
        // directory the final fallback.
        if (StringUtils.isEmpty(baseDirPath)) {
            baseDirPath = CallalinConfig.getContext().getFilesDir().getAbsolutePath();
        }
        return baseDirPath;
    }

}
