package cn.callalin.android.voyager.lib.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.callalin.android.core.config.CallalinConfig;

/**
 * The app's default shared preferences.
 */
public class PrefsUtils {

    public static SharedPreferences getContextPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(CallalinConfig.getContext());
    }

    public static boolean hasKey(String key) {
        return getContextPreferences().contains(key);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getContextPreferences().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        getContextPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String def) {
        return getContextPreferences().getString(key, def);
    }

    public static void putString(String key, String value) {
        getContextPreferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return getContextPreferences().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        getContextPreferences().edit().putInt(key, value).apply();
    }
}
