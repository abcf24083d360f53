package cn.callalin.android.core;

import cn.callalin.android.core.utils.SharedPrefsUtils;

/** Core's own persisted values. */
public class CorePreferences {

    private static final String FILE = "__core_preferences__";

    public static long getClickEventWhiteListVersion() {
        return SharedPrefsUtils.getPreferences(FILE).getLong("click_event_white_list_version", 0L);
    }

    public static void setClickEventWhiteListVersion(long version) {
        SharedPrefsUtils.getPreferences(FILE).edit().putLong("click_event_white_list_version", version).apply();
    }

    public static long getLastActiveTime() {
        return SharedPrefsUtils.getPreferences(FILE).getLong("last_active_time", 0L);
    }

    public static void setLastActiveTime(long time) {
        SharedPrefsUtils.getPreferences(FILE).edit().putLong("last_active_time", time).apply();
    }
}
