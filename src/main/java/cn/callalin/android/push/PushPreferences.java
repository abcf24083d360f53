/*
 * Static accessors over the "_push_pref" preferences from SharedPrefsUtils. They hold push
 * version, token and provider, secondary token, push id, location codes and saved MiPush tag
 * lists. String getters default to "" and the version to 0. Writes use apply(), so they are stored
 * asynchronously.
 */
package cn.callalin.android.push;

import android.content.SharedPreferences;

import cn.callalin.android.core.utils.SharedPrefsUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class PushPreferences {

    public static void setCityCode(String cityCode) {
        getPrefs().edit().putString("city_code", cityCode).apply();
    }

    public static String getCityCode() {
        return getPrefs().getString("city_code", "");
    }

    public static void setProvinceCode(String provinceCode) {
        getPrefs().edit().putString("province_code", provinceCode).apply();
    }

    public static String getProvinceCode() {
        return getPrefs().getString("province_code", "");
    }

    public static void setPushId(String pushId) {
        getPrefs().edit().putString("push_id", pushId).apply();
    }

    public static String getPushId() {
        return getPrefs().getString("push_id", "");
    }

    private static SharedPreferences getPrefs() {
        return SharedPrefsUtils.getPreferences("_push_pref");
    }

    public static void setPushVersion(int version) {
        getPrefs().edit().putInt("push_version", version).apply();
    }

    public static int getPushVersion() {
        // The default 0 makes PushManager treat any install without a stored version as the MiPush
        // version.
        return getPrefs().getInt("push_version", 0);
    }

    public static void saveProviderAndToken(String provider, String token) {

        getPrefs().edit().putString("push_provider", provider)
                .putString("push_token", token)
                .apply();
    }

    public static String getPushProvider() {
        return getPrefs().getString("push_provider", "");
    }

    public static String getPushToken() {
        return getPrefs().getString("push_token", "");
    }

    public static void saveTagList(String key, List<String> tags) {
        // Stored as a fastjson string, e.g. a list of "a" and "b" becomes ["a","b"].
        getPrefs().edit().putString(key, JSON.toJSONString(tags)).apply();
    }

    public static void saveSecondaryToken(String token) {
        // 注意：这里只支持 xiaomi 的备用通道
        getPrefs().edit().putString("second_push_provider", "xiaomi")
                .putString("second_push_token", token)
                .apply();
    }

}
