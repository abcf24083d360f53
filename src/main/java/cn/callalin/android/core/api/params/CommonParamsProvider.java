package cn.callalin.android.core.api.params;

import android.net.Uri;

import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.utils.AppUtils;
import cn.callalin.android.core.utils.DeviceUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The query parameters that go with every request to the app's servers: the app and device
 * fields, and the values that other parts register (such as authToken once logged in).
 */
public class CommonParamsProvider {

    public interface ValueProvider {
        String getValue();
    }

    private static final Map<String, ValueProvider> providers = new ConcurrentHashMap<>();

    public static void putParam(String key, ValueProvider provider) {
        providers.put(key, provider);
    }

    public static void removeParam(String key) {
        providers.remove(key);
    }

    /** The common parameters with their current values; a provider giving null is left out. */
    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("_platform", "android");
        params.put("_appName", AppUtils.getAppName());
        params.put("_version", AppUtils.getVersionName());
        params.put("_device", DeviceUtils.getDeviceModel());
        for (Map.Entry<String, ValueProvider> entry : providers.entrySet()) {
            String value = entry.getValue().getValue();
            if (value != null) {
                params.put(entry.getKey(), value);
            }
        }
        return params;
    }

    /** The common parameters, with the API version that the caller speaks. */
    public static Map<String, String> getInfo(String apiVersion) {
        Map<String, String> info = getCommonParams();
        info.put("_apiVersion", apiVersion);
        return info;
    }

    /** url with the common parameters and then the given ones (may be null) in its query. */
    public static String appendCommonParams(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : getCommonParams().entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    /** url with the given parameters added to its query. */
    public static String appendParams(String url, List<HttpParam> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (HttpParam param : params) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * Adds the common parameters for apiVersion, then extraParams, to the URL in urlBuilder.
     * Names that the URL's query already holds keep their values; with overwrite false
     * the common ones are added only where the URL has no query yet.
     */
    public static void appendCommonParams(StringBuilder urlBuilder, String apiVersion,
                                          Map<String, String> extraParams, boolean overwrite,
                                          Map<String, String> moreParams) {
        Uri uri = Uri.parse(urlBuilder.toString());
        if (!overwrite && uri.getQuery() != null) {
            return;
        }
        Uri.Builder builder = uri.buildUpon();
        Map<String, String> params = getInfo(apiVersion);
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        if (moreParams != null) {
            params.putAll(moreParams);
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (uri.getQueryParameter(entry.getKey()) == null && entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        urlBuilder.setLength(0);
        urlBuilder.append(builder.build().toString());
    }

    public static void appendParams(StringBuilder urlBuilder, String apiVersion,
                                    Map<String, String> extraParams, boolean overwrite,
                                    Map<String, String> moreParams) {
        appendCommonParams(urlBuilder, apiVersion, extraParams, overwrite, moreParams);
    }
}
