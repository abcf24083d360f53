/*
 * Serves remote configuration values by key, from a map that RemoteConfigCache keeps in memory and
 * persists in SharedPreferences. On top of that map it answers typed questions: ad timing, boolean
 * flags, JSON lists, and whether a URL belongs to the app's own hosts. Every read records the key
 * for RemoteKeyCounter, except the protect flag. Each read then submits a refresh in the main
 * process before returning whatever map is cached at that moment. Requests are keyed by their URL
 * plus user, GPS and IP city, signed with CryptoUtils. The manager and the cache are process-wide
 * singletons created on first use by holder classes.
 */
package cn.callalin.android.core.config;

import android.net.Uri;
import android.text.TextUtils;

import cn.callalin.android.core.api.cache.CacheApiBase;
import cn.callalin.android.core.api.cache.CacheConfig;
import cn.callalin.android.core.api.cache.CacheKeyGenerator;
import cn.callalin.android.core.crypto.CryptoUtils;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.location.LocationInfo;
import cn.callalin.android.core.location.LocationManager;
import cn.callalin.android.core.task.TaskScheduler;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NumberUtils;
import cn.callalin.android.core.utils.ProcessUtils;
import cn.callalin.android.core.utils.SharedPrefsUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteConfigManager {
    private final static String TAG = RemoteConfigManager.class.getSimpleName();

    private RemoteConfigCache cache;

    /**
     * Package-private so a cache can be passed in; getInstance uses the holder's instance.
     */
    RemoteConfigManager(RemoteConfigCache cache) {
        this.cache = cache;
    }

    public static RemoteConfigManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    static String getHost(String url) {
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                return getHost("http://" + url);
            }
            return host;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Case-insensitive substring match against a fixed list of host fragments. A host that
     * contains a fragment anywhere, even inside a longer name, counts as own.
     */
    static boolean isOwnHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String lowerCaseHost = host.toLowerCase();
        return lowerCaseHost.contains("appvendor")
                || lowerCaseHost.contains("appmaker")
                || lowerCaseHost.contains("brand-one.example")
                || lowerCaseHost.contains("brand-two.example")
                || lowerCaseHost.contains("brand-three.example")
                || lowerCaseHost.contains("brand-four.example");
    }

    /**
     * An empty url, or a url with no host, gives false. Otherwise the remote regex list is tried
     * before the fixed fragments.
     */
    public boolean isOwnUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String host = getHost(url);
            if (!TextUtils.isEmpty(host)) {
                String lowerCaseHost = host.toLowerCase();
                return matchesHostRegex(lowerCaseHost) || isOwnHost(lowerCaseHost);
            }
        }
        return false;
    }

    /**
     * The callalin_hosts value must be a JSON object with a hostsRegexList array. String.matches
     * has to cover the whole host, so ".*\\.test" matches "img.test" while "test" does not. Empty
     * patterns are skipped; bad JSON or an invalid pattern is logged and gives false.
     */
    boolean matchesHostRegex(String host) {
        try {
            String config = getString("callalin_hosts");
            if (TextUtils.isEmpty(config)) {
                return false;
            }

            JSONObject object = JSON.parseObject(config);
            JSONArray jsonArray = object.getJSONArray("hostsRegexList");
            if (jsonArray != null && jsonArray.size() != 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    String regex = jsonArray.getString(i);
                    if (!TextUtils.isEmpty(regex)) {
                        if (host.matches(regex)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }

        return false;
    }

    /**
     * Null when the key is unset; otherwise the value is parsed as a JSON array, and a parse error
     * reaches the caller.
     */
    public JSONArray getDisableCloseButtons() {
        String config = getString("disable_close_button");
        return TextUtils.isEmpty(config) ? null : JSON.parseArray(config);
    }

    public String getRemainConfig() {
        return getString("remain_config");
    }

    public String getWebViewFormInjectWhitelist() {
        return getString("webview_forminject_whitelist");
    }

    /**
     * Unset gives false. Boolean.valueOf is true only for "true" in any letter case, so every
     * other text also gives false.
     */
    public boolean isOortProtected() {
        String value = getString("oort_protect_value");

        if (StringUtils.isEmpty(value)) {
            return false;
        }

        // 默认都是开启不保护的状态
        return Boolean.valueOf(value);
    }

    /**
     * The value is in seconds: "30" gives 30000 ms. A missing value, for which toInt is given -1,
     * gives five minutes. Zero is kept here and yields 0 ms.
     */
    public long getMinLeaveTime() {
        long seconds = NumberUtils.toInt(getString("min_leave_time"), -1);

        if (seconds <= -1) {
            // 服务器下线后的默认值
            return 1000 * 60 * 5;
        }

        return seconds * 1000L;
    }

    /**
     * Same seconds-to-milliseconds rule, but zero and negatives also fall back to five minutes, so
     * the result is always positive.
     */
    public long getAdStartupInterval() {
        long seconds = NumberUtils.toInt(getString("advert_startup_interval"), -1);

        if (seconds <= 0) {
            // 服务器下线后的默认值
            return 1000 * 60 * 5;
        }

        return seconds * 1000L;
    }

    /**
     * Only "true" or "false", in any letter case, are used. Unset or other text returns
     * defaultValue, so "yes" with a default of true gives true.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) ? Boolean.valueOf(value) : defaultValue;
    }

    public String getString(String key) {
        return getRemoteValue(key);
    }

    /**
     * The order is: count the key, submit a fetch, then read the cached map. A null key makes
     * key.equals throw, which the catch turns into null. An empty or absent map also gives null.
     */
    private String getRemoteValue(String key) {
        try {
            if (!key.equals("oort_protect_value")) {
                RemoteKeyCounter.recordKey(key);
            }

            // 从远程同步数据并且更新本地缓存
            cache.fetchRemoteConfig();

            // 读取远程最新缓存的数据
            Map<String, String> remoteMap = cache.getRemoteConfigMap();
            if (!CollectionUtils.isEmpty(remoteMap)) {
                return remoteMap.get(key);
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
        }
        return null;
    }

    /**
     * Builds a request's cache key by appending _userCity, _gpsCity and _ipCity query parameters,
     * each only when non-empty, and then signing the URL. Each city combination therefore gets its
     * own cached entry.
     */
    private static class UrlCityParamProcessor implements CacheKeyGenerator {

        private static final UrlCityParamProcessor INSTANCE = new UrlCityParamProcessor();

        @Override
        public String generateKey(String url) {

            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

            UserCityProvider host = CallalinConfig.getHost();
            if (host != null) {
                String userCity = host.getUserCity();
                if (StringUtils.isNotEmpty(userCity)) {
                    uriBuilder.appendQueryParameter("_userCity", userCity);
                }
            }

            LocationInfo lastLocation = LocationManager.getLastLocation();
            if (lastLocation != null) {
                String gpsCity = lastLocation.getCity();
                if (StringUtils.isNotEmpty(gpsCity)) {
                    uriBuilder.appendQueryParameter("_gpsCity", gpsCity);
                }
            }

            String ipCity = LocationManager.getIpCity();
            if (StringUtils.isNotEmpty(ipCity)) {
                uriBuilder.appendQueryParameter("_ipCity", ipCity);
            }

            return CryptoUtils.sign(uriBuilder.toString());
        }
    }

    /**
     * Holds the last fetched map. The map is loaded from SharedPreferences on the first read and
     * written back on every update. Fetches go through cacheStore, together with a single-thread
     * executor.
     */
    static class RemoteConfigCache extends CacheApiBase {

        private static final CacheConfig CACHE_CONFIG = new CacheConfig.Builder()
                .setCacheKeyGenerator(UrlCityParamProcessor.INSTANCE)
                .setMergeWithDefault(true)
                .build();

        /**
         * Volatile so the double-checked load in getRemoteConfigMap publishes the map to other
         * threads.
         */
        private volatile Map<String, String> remoteConfigMap;
        private TaskScheduler.Store cacheStore;
        private ExecutorService executor;

        private static class SingletonHolder {
            private static RemoteConfigCache INSTANCE = new RemoteConfigCache();
        }

        @Override
        protected String getAppKey() {
            return "*#06#d3pycm9DSYd6lndDckVwkzyZ";
        }

        @Override
        protected String getApiHost() {
            return "http://config.appvendor.example";
        }

        private RemoteConfigCache() {
            this.executor = Executors.newSingleThreadExecutor();
            this.cacheStore = TaskScheduler.Factory.create(CallalinConfig.getContext(), "_remote_config_",
                    60000L);

            // Runs after executor and cacheStore are assigned, since fetchRemoteConfig uses both.
            fetchRemoteConfig();
        }

        protected static RemoteConfigCache getInstance() {
            return SingletonHolder.INSTANCE;
        }

        /**
         * Returns null when nothing is stored or the stored JSON fails to parse. The field then
         * stays null, so the next call tries the preference read again.
         */
        Map<String, String> getRemoteConfigMap() {
            if (remoteConfigMap == null) {
                synchronized (this) {
                    if (remoteConfigMap == null) { // double check
                        try {
                            String json = SharedPrefsUtils.getString("__core__remote_config__", "remote_config", "");
                            if (StringUtils.isNotEmpty(json)) {
                                remoteConfigMap = JSON.parseObject(json, Map.class);
                            }
                        } catch (Exception e) {
                            LogUtils.debug("Exception", e);
                        }
                    }
                }
            }
            return remoteConfigMap;
        }

        /**
         * Synchronized with the lazy load, so a load that comes later cannot replace a newer map.
         * A null map stores null in the preference.
         */
        synchronized void setRemoteConfigMap(Map<String, String> map) {
            remoteConfigMap = map;
            try {
                SharedPrefsUtils.putString("__core__remote_config__", "remote_config",
                        remoteConfigMap != null ? JSON.toJSONString(remoteConfigMap) : null);
            } catch (Exception e) {
                LogUtils.debug("Exception", e);
            }
        }

        void fetchRemoteConfig() {
            // Only the main process fetches; any other process uses only the stored map.
            if (ProcessUtils.isMainProcess()) {
                cacheStore.submit(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return doFetch();
                    }

                    public Boolean doFetch() {
                        try {
                            final String url = "/api/open/v4/config/get.htm";
                            Map<String, String> data = readData(CACHE_CONFIG, url, Map.class);
                            LogUtils.debug("remoteConfig", "httpGetData.map=" + data);
                            // An empty or null response keeps the previous map but still returns
                            // true; only an exception returns false.
                            if (CollectionUtils.isNotEmpty(data)) {
                                setRemoteConfigMap(data);
                            }
                            return true;
                        } catch (Exception e) {
                            LogUtils.debug(TAG, e);
                            return false;
                        }
                    }
                }, executor);
            }
        }

        /**
         * Sends the counts as a multipart post. An empty list, a failed response or an exception
         * returns false, and the caller then leaves the day unmarked.
         */
        public boolean uploadCounts(List<HttpParam> params) {
            try {
                if (!CollectionUtils.isEmpty(params)) {
                    return postMultipart("/api/open/v4/config/count.htm", params).isSuccess();
                }
            } catch (Exception e) {
                LogUtils.debug(TAG, e);
            }
            return false;
        }
    }

    private static class ManagerHolder {
        /**
         * Created by class initialization on the first getInstance call, which the JVM runs only
         * once.
         */
        private final static RemoteConfigManager INSTANCE = new RemoteConfigManager(RemoteConfigCache.getInstance());
    }
}
