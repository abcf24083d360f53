/*
 * Typed get and put wrappers around private SharedPreferences files named by the caller. Each
 * method first rejects a blank file name or key: getters return the default and putters do
 * nothing. It then opens the file through getPreferences, which adds a process-based suffix
 * outside the main process so each process keeps its own file. Reads that find another type return
 * the default, and writes go through apply.
 */
package cn.callalin.android.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.callalin.android.core.config.CallalinConfig;

/**
 * SharedPreferences 工具类
 */
public class SharedPrefsUtils {

    /**
     * 获取 SharedPreferences 中指定 key 对应的 String 值
     *
     * @return key 对应的 String 值
     */
    public static String getString(String spName, String key, String def) {
        if (StringUtils.isEmpty(spName) || StringUtils.isEmpty(key)) {
            return def;
        }

        // SharedPreferences throws ClassCastException when the key holds another type, e.g. an int
        // read with getString; the caller's default is returned instead.
        try {
            return getPreferences(spName).getString(key, def);
        } catch (ClassCastException e) {
            LogUtils.debug("默认替换", e);
            return def;
        }
    }

    /**
     * 获取 SharedPreferences 中指定 key 对应的 boolean 值
     *
     * @return key 对应的 boolean 值
     */
    public static boolean getBoolean(String spName, String key, boolean def) {
        if (StringUtils.isEmpty(spName) || StringUtils.isEmpty(key)) {
            return def;
        }

        try {
            return getPreferences(spName).getBoolean(key, def);
        } catch (ClassCastException e) {
            LogUtils.debug("默认替换", e);
            return def;
        }
    }

    /**
     * 获取 SharedPreferences 中指定 key 对应的 int 值
     *
     * @return key 对应的 int 值
     */
    public static int getInt(String spName, String key, int def) {
        if (StringUtils.isEmpty(spName) || StringUtils.isEmpty(key)) {
            return def;
        }

        try {
            return getPreferences(spName).getInt(key, def);
        } catch (ClassCastException e) {
            LogUtils.debug("默认替换", e);
            return def;
        }
    }

    /**
     * 获取 SharedPreferences 中 key 对应的 long 值
     *
     * @return key 对应的 long 值
     */
    public static long getLong(String spName, String key, long def) {
        if (StringUtils.isEmpty(spName) || StringUtils.isEmpty(key)) {
            return def;
        }

        try {
            return getPreferences(spName).getLong(key, def);
        } catch (ClassCastException e) {
            LogUtils.debug("默认替换", e);
            return def;
        }
    }

    /**
     * 保存字符类型的键值对到SharedPreferences
     */
    public static void putString(String spName, String key, String value) {
        if (StringUtils.isEmpty(spName) || StringUtils.isEmpty(key)) {
            return;
        }

        try {
            // Only ClassCastException is caught here; other runtime errors, such as one from a
            // missing context, reach the caller.
            final SharedPreferences.Editor editor = getPreferences(spName).edit();
            editor.putString(key, value);
            applyEditor(editor);
        } catch (ClassCastException e) {
            LogUtils.debug("默认替换", e);
        }
    }

    /**
     * 保存布尔类型的键值对到SharedPreferences
     */
    public static void putBoolean(String spName, String key, boolean value) {
        if (StringUtils.isEmpty(spName) || StringUtils.isEmpty(key)) {
            return;
        }

        try {
            final SharedPreferences.Editor editor = getPreferences(spName).edit();
            editor.putBoolean(key, value);
            applyEditor(editor);
        } catch (ClassCastException e) {
            LogUtils.debug("默认替换", e);
        }
    }

    /**
     * 保存int类型的键值对到SharedPreferences
     */
    public static void putInt(String spName, String key, int value) {
        if (StringUtils.isEmpty(spName) || StringUtils.isEmpty(key)) {
            return;
        }

        try {
            final SharedPreferences.Editor editor = getPreferences(spName).edit();
            editor.putInt(key, value);
            applyEditor(editor);
        } catch (ClassCastException e) {
            LogUtils.debug("默认替换", e);
        }
    }

    /**
     * 保存 long 类型的键值对到 SharedPreferences
     */
    public static void putLong(String spName, String key, long value) {
        if (StringUtils.isEmpty(spName) || StringUtils.isEmpty(key)) {
            return;
        }

        try {
            final SharedPreferences.Editor editor = getPreferences(spName).edit();
            editor.putLong(key, value);
            applyEditor(editor);
        } catch (ClassCastException e) {
            LogUtils.debug("默认替换", e);
        }
    }


    public static void applyEditor(SharedPreferences.Editor editor) {
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting a write failure.
        editor.apply();
    }

    public static SharedPreferences getPreferences(String spName) {
        // The name is adjusted per process before the file is opened, so the same spName can map
        // to different files in different processes.
        spName = getPreferencesName(spName);
        return CallalinConfig.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    // 非主进程使用带进程名后缀的文件名
    private static String getPreferencesName(String spName) {
        // Main process: the name is unchanged. Package "com.example.app" in process
        // "com.example.app:push": stripping the package leaves ":push", and replacing ':' with '_'
        // turns "cfg" into "cfg_push". A process name that does not start with the package is
        // appended whole. If ProcessUtils.updateProcessInfo has not run, the null name is appended
        // as the text "null", e.g. "cfgnull".
        if (ProcessUtils.isMainProcess()) {
            return spName;
        }

        String processName = ProcessUtils.getProcessName();
        spName += StringUtils.isEmpty(processName)
                || !processName.startsWith(CallalinConfig.getContext().getPackageName())
                ? processName
                : processName.replace(CallalinConfig.getContext().getPackageName(), "").replace(":", "_");
        return spName;
    }
}
