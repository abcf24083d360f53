/*
 * Static helpers that read values from page URLs: query parameters through getQueryParam, a
 * fragment parameter through getFragmentParam, and the click path of tracker links. getQueryParam
 * returns an empty string for a null or non-hierarchical URI or an empty key. For a hierarchical
 * URI without the key, it returns Uri.getQueryParameter's null.
 */
package cn.callalin.android.core.webview;

import android.net.Uri;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.UrlUtils;
import cn.callalin.android.core.webview.protocol.urls.UrlHelper;

public class WebUrlUtils {

    /**
     * For the tracker host, returns the path without its leading slash, so a path of /a/b gives
     * a/b. Any other host, or an exception, gives an empty string.
     */
    public static String getClickPath(Uri uri) {
        String url = uri.toString();
        String domain = UrlUtils.getHost(url);
        try {
            if ("tracker.example".equals(domain)) {
                String path = uri.getPath();
                return path.substring(1);
            }
        } catch (Exception e) {
            LogUtils.logException("", e);
        }
        return "";
    }

    public static boolean isWebFinish(Uri uri) {
        // An absent or unparseable flag counts as false.
        String paramValue = getQueryParam(uri, "mc-web-finish");
        return UrlHelper.parseBooleanOr(paramValue, false);
    }

    public static boolean isNotCallAction(Uri uri) {
        String paramValue = getQueryParam(uri, "");
        return !paramValue.equals("call");
    }

    public static boolean isCallApp(Uri uri) {
        String paramValue = getQueryParam(uri, "mc-web-call-app");
        // A missing or empty parameter counts as true. Otherwise the result is true only for
        // "true" in any letter case, so "no" gives false.
        return StringUtils.isEmpty(paramValue) || Boolean.parseBoolean(paramValue);
    }

    public static String getPlaceChannel(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        return getQueryParam(Uri.parse(url), "placeChannel");
    }

    public static String getShareData(String url) {
        return getFragmentParam(url, "shareData");
    }

    /**
     * Splits the encoded fragment on "&" and then "=", and takes the first pair whose key matches
     * exactly. A pair with an extra "=" splits into three parts and is skipped. The value is
     * URL-decoded as UTF-8, so fragment a=1&shareData=x%20y gives "x y".
     */
    private static String getFragmentParam(String url, String key) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(key)) {
            return "";
        }
        String value = "";
        try {
            Uri uri = Uri.parse(url);
            String fragment = uri.getEncodedFragment();
            if (StringUtils.isNotEmpty(fragment) && fragment.contains(key + "=")) {
                String[] params = fragment.split("&");
                for (String param : params) {
                    String[] pair = param.split("=");
                    if (pair.length == 2 && pair[0].equals(key)) {
                        value = pair[1];
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException("", e);
        }

        return UrlUtils.decode(value, "UTF-8");
    }

    public static String getShareKey(Uri uri) {
        return getQueryParam(uri, "shareKey");
    }

    public static String getShareType(Uri uri) {
        return getQueryParam(uri, "shareType");
    }

    private static String getQueryParam(Uri uri, String key) {
        if (uri == null || StringUtils.isEmpty(key) || !uri.isHierarchical()) {
            return "";
        }
        String value = uri.getQueryParameter(key);
        return value;
    }
}
