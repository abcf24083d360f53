/*
 * Routes a URL by trying several targets in order. These are the asteroid loader, a handler keyed
 * by scheme, a handler keyed by scheme and host, and one keyed by scheme, host and path. After
 * those come an Activity registered for that host-and-path key and, when allowed, the web view
 * helper. putWithScheme stores http and https variants together, so either scheme finds a
 * registration. register, openUrl and open share the instance lock, and Java intrinsic locks are
 * reentrant, so a handler that routes again on the same thread, as VirtualNavHandler does, does
 * not block.
 */
package cn.callalin.android.core.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import cn.callalin.android.core.api.params.CommonParamsProvider;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.WebUtils;
import cn.callalin.android.core.webview.core.page.AsteroidManager;
import cn.callalin.android.core.webview.core.page.AsteroidResourceLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * UrlRouter主要做两件事情：
 * 1. 根据url寻找注册的UrlHandler进行处理
 * 2. 根据url寻找Activity，启动Activity
 */
public class UrlRouterImpl implements UrlRouter {

    private static final Pattern SCHEME_PATTERN = Pattern.compile("[a-z\\-]+");
    /**
     * Maps host-plus-path keys to the Activity started when no handler matches.
     */
    private Map<String, Class<? extends Activity>> activityMap;
    /**
     * Maps host-plus-path keys to interceptors consulted before the matching Activity starts.
     */
    private Map<String, UrlInterceptor> interceptors;
    private Map<String, UrlHandler> handlers;//基于url（host或host+path）进行匹配
    private Map<String, UrlHandler> fallbackHandlers;//基于url的scheme进行匹配
    private Context context;

    public UrlRouterImpl(Context context) {
        activityMap = new HashMap<String, Class<? extends Activity>>();
        interceptors = new HashMap<String, UrlInterceptor>();
        handlers = new HashMap<String, UrlHandler>();
        fallbackHandlers = new HashMap<String, UrlHandler>();
        this.context = context;
    }

    @Override
    public synchronized boolean register(String url, UrlHandler handler) {
        if ((url == null) || (handler == null)) {
            return false;
        }
        putWithScheme(handlers, url, handler);
        return true;
    }

    @Override
    public UrlHandler getHandler(String url) {
        // Looks up the exact string without parsing it, so a url carrying a query, fragment or
        // trailing slash misses a key registered without one.
        UrlHandler previous = handlers.get(url);
        if (previous == null) {
            return fallbackHandlers.get(url);
        }
        return previous;
    }

    @Override
    public synchronized boolean openUrl(String url) {
        return open(url, true);
    }

    @Override
    public synchronized boolean open(String url, boolean allowBrowser) {
        if (url == null) return false;
        // Asteroid 打开，全部交由asteroid完成
        if (AsteroidResourceLoader.isAsteroidUrl(url)) {
            AsteroidManager.getInstance().open(CallalinConfig.getContext(), url);
            return true;
        }
        Uri uri = Uri.parse(url);
        // scheme
        String scheme = uri.getScheme();
        // A scheme handler takes priority over any host or path registration for the same URL.
        if (scheme != null && fallbackHandlers.containsKey(scheme)) {
            // 按scheme匹配的handler优先处理
            UrlHandler handler = fallbackHandlers.get(scheme);
            return handler.handle(context, url);
        }
        // 再按host、host+path查找
        else {
            String urlKey = buildUrlKey(uri, false); // host
            if (handlers.containsKey(urlKey)) {
                UrlHandler handler = handlers.get(urlKey);
                return handler.handle(context, url);
            }
            String urlKeyWithPath = buildUrlKey(uri, true); // host+path
            if (handlers.containsKey(urlKeyWithPath)) {
                UrlHandler handler = handlers.get(urlKeyWithPath);
                return handler.handle(context, url);
            } else {
                if (activityMap.containsKey(urlKeyWithPath)) {
                    // An interceptor can veto the launch by returning false; without an
                    // interceptor the Activity always starts.
                    if (interceptors.containsKey(urlKeyWithPath)) {
                        if (!interceptors.get(urlKeyWithPath).intercept(url)) {
                            return false;
                        }
                    }
                    Intent intent = new Intent(context, activityMap.get(urlKeyWithPath));
                    // The full URL is set as the intent data, so the Activity can read its query
                    // parameters.
                    intent.setData(uri);
                    // The context may not be an Activity, and Android requires a new task to start
                    // an Activity from such a context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                } else {
                    String host = uri.getHost();
                    // Only URLs whose host ends in the nav suffix get common parameters appended,
                    // and only keys the URL does not already carry. For example, with query key a
                    // and common keys a and b, only b is added. The rewritten URL is used only for
                    // the browser step.
                    if (!StringUtils.isEmpty(host) && host.endsWith("nav.app.example")) {
                        Uri.Builder builder = Uri.parse(url).buildUpon();
                        Set<String> querySet = uri.getQueryParameterNames();
                        Map<String, String> requestParams = CommonParamsProvider.getCommonParams();
                        for (String key : requestParams.keySet()) {
                            if (CollectionUtils.isEmpty(querySet) || !querySet.contains(key)) {
                                builder.appendQueryParameter(key, requestParams.get(key));
                            }
                        }
                        url = builder.toString();
                    }
                    if (allowBrowser) {
                        return openInBrowser(url);
                    }
                }
            }
            // Reached only when nothing matched and allowBrowser is false.
            return false;
        }
    }

    private boolean openInBrowser(String url) {
        if (URLUtil.isNetworkUrl(url)
                || url.startsWith("mc-web://")) {
            WebUtils.openInWebView(CallalinConfig.getContext(), url);
            return true;
        }
        return false;
    }

    /*
     * Note: urls with scheme "http" and "https" are registered under both schemes.
     * Therefore, registering "https://example.com/a" is equivalent to registering
     * "http://example.com/a", and the later registration overrides the former one.
     */
    static <T> void putWithScheme(Map<String,T> map, String url, T value) {
        map.put(url, value);
        if (URLUtil.isHttpUrl(url)) {
            map.put(url.replaceFirst("http://", "https://"), value);
        } else if (URLUtil.isHttpsUrl(url)) {
            map.put(url.replaceFirst("https://", "http://"), value);
        }
    }

    /*
     * Builds the lookup key "scheme://host" from the given uri, followed by
     * the path when withPath is true and the path is not empty.
     */
    static String buildUrlKey(Uri uri, boolean withPath) {
        StringBuilder b = new StringBuilder();
        b.append(uri.getScheme()).append("://").append(uri.getHost());
        if (withPath && uri.getPath() != null && (!uri.getPath().isEmpty())) {
            b.append(uri.getPath());
        }
        return b.toString();
    }
}
