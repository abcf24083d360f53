/*
 * Static shortcut that reads a boolean flag from the shared remote config instance, passing the
 * caller's default through.
 */
package cn.callalin.android.download;

import cn.callalin.android.core.config.RemoteConfigManager;

public class ConfigHelper {

    private static RemoteConfigManager config = RemoteConfigManager.getInstance();

    /**
     * 获取布尔类型旗标
     */
    public static boolean getFlag(String key, boolean defaultValue) {
        return config.getBoolean(key, defaultValue);
    }

}
