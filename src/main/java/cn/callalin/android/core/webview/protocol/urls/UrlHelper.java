package cn.callalin.android.core.webview.protocol.urls;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.config.RemoteConfigManager;

import java.util.HashMap;

/**
 * The URLs of the JS bridge: bridge calls go to http://NAME.luban.callalin.cn/FUNCTION?ARGS,
 * listeners to http://listener.luban.callalin.cn/..., and local files are served to pages from
 * http://core.luban.local.file.interceptor.callalin.cn/?path=PATH.
 */
public class UrlHelper {

    private static final String LUBAN_SUFFIX = ".luban.callalin.cn";
    private static final String LISTENER_HOST = "listener" + LUBAN_SUFFIX;
    private static final String LOCAL_FILE_HOST = "core.luban.local.file.interceptor.callalin.cn";

    private static String host(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    public static boolean isLubanUrl(String url) {
        String host = host(url);
        return host != null && host.endsWith(LUBAN_SUFFIX);
    }

    public static boolean isListenerUrl(String url) {
        return LISTENER_HOST.equals(host(url));
    }

    public static boolean isMcWebUrl(String url) {
        return url != null && url.startsWith("mc-web://");
    }

    public static boolean isTelUrl(String url) {
        return url != null && url.startsWith("tel:");
    }

    public static boolean isHttpOrMcUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://") || isMcWebUrl(url));
    }

    /** Whether the URL is one of the app's own calls that a page may make (mc-web://), not a page. */
    public static boolean isAllowedUrl(String url) {
        return isMcWebUrl(url);
    }

    /** Whether the URL's host is none of the app's own (see RemoteConfigManager). */
    public static boolean isHostOutsideConfig(String url) {
        return !RemoteConfigManager.getInstance().isOwnUrl(url);
    }

    /** Whether the page may use the bridge calls kept for the app's own pages. */
    public static boolean isUrlWhitelisted(String url) {
        return RemoteConfigManager.getInstance().isOwnUrl(url);
    }

    /** The bridge name of a bridge URL: its host, as the bridge is registered (core.luban.callalin.cn). */
    public static String getUrlHost(String url) {
        return host(url);
    }

    /** The query of a bridge call as a map, with callbackName set when a callback is given. */
    public static HashMap<String, String> parseQueryParams(String url, String callback) {
        HashMap<String, String> params = new HashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        if (callback != null && !callback.isEmpty()) {
            params.put("callbackName", callback);
        }
        return params;
    }

    public static boolean parseBooleanOr(String value, boolean defaultValue) {
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return defaultValue;
    }

    /** The URL under which a page loads a local file. */
    public static String toWebUrl(String path) {
        return path == null ? null : "http://" + LOCAL_FILE_HOST + "/?path=" + Uri.encode(path);
    }

    /** The local path behind a local-file URL, or null for any other URL. */
    public static String fromLocalFileUrl(String url) {
        Uri uri = Uri.parse(url);
        return LOCAL_FILE_HOST.equals(uri.getHost()) ? uri.getQueryParameter("path") : null;
    }

    /** The local path of a local-file URL, or the text itself when it is already a path. */
    public static String toLocalPath(String urlOrPath) {
        String path = fromLocalFileUrl(urlOrPath);
        return path != null ? path : urlOrPath;
    }

    public static String getClipboardText() {
        ClipboardManager manager = (ClipboardManager) CallalinConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager == null ? null : manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void copyToClipboard(String text) {
        ClipboardManager manager = (ClipboardManager) CallalinConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
