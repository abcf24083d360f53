/*
 * Configures CacheApiBase with an app key, a host chosen by CallalinConfig.isDebuggable(), and
 * per-request headers, and offers applyDebugConfig to copy a stored debug preference into
 * CallalinConfig.
 */
package cn.callalin.android.voyager.lib.base.api;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.cache.CacheApiBase;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.voyager.lib.util.PrefsUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ApiConfig extends CacheApiBase {
    @Override
    protected String getAppKey() {
        return "SIGN_KEY_PLACEHOLDER";
    }

    @Override
    protected String getApiHost() {
        return CallalinConfig.isDebuggable()
                ? "http://api.test.example"
                : "https://api.example";
    }

    @Override
    protected Map<String, String> getHeaders() {
        // A new map on each call, so the auth token reflects whoever is logged in at that moment;
        // with no user only the version header is sent.
        Map<String, String> headers = new HashMap<>();
        headers.put("vgrVersion", "15");
        AuthUser authUser = AccountManager.getInstance().getUser();
        if (authUser != null) {
            headers.put("authToken", authUser.getAuthToken());
        }
        return headers;
    }

    public static final void applyDebugConfig() {
        // Acts only when the preference has been stored, otherwise the configuration is left
        // alone; the value is written by reflection into CallalinConfig's static field "c", and
        // any reflection failure is printed and ignored.
        if (PrefsUtils.getContextPreferences().contains("key_config_debug")) {
            boolean debug = PrefsUtils.getContextPreferences().getBoolean("key_config_debug", false);
            try {
                Field configDebug = CallalinConfig.class.getDeclaredField("c");
                configDebug.setAccessible(true);
                configDebug.set(null, debug);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
