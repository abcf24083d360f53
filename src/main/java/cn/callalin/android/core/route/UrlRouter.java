/*
 * Defines how URLs become app navigation: handlers are registered under URL keys, and open sends a
 * URL to a handler, an Activity or, optionally, a browser. VirtualNavHandler, registered by
 * RouterFacade.init, rewrites a virtual navigation URL into a real target URL by looking its path
 * up in a JSON table. It then routes the result through RouterFacade again.
 */
package cn.callalin.android.core.route;

import android.content.Context;
import android.net.Uri;

import cn.callalin.android.core.config.RemoteConfigManager;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ResourceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public interface UrlRouter {

    /**
     * 注册UrlHandler
     * @param url 支持 http://*.*.com 和 http://*.*.com/a/b 两种形式的url
     * @param handler url处理器
     * @return 注册是否成功
     */
    boolean register(String url, UrlHandler handler);

    /**
     * 获取UrlHandler
     *
     * @param url 支持 http://*.*.com 和 http://*.*.com/a/b 两种形式的url
     * @return UrlHandler
     */
    UrlHandler getHandler(String url);

   /**
     * 调用此方法的 {@link #open} 方法的 {@code allowBrowser} 值为 {@code true}.
     *
     * @param url 需要打开的url.
     */
    boolean openUrl(String url);

    /**
     * 处理url
     * 当不处理url的时候，返回false
     *
     * @param url 支持各种apk schema和http/https
     * @param allowBrowser 如果没有合适的 "Activity" 或 "UrlHandler" 来处理, 此参数决定是否使用浏览器打开 url.
     * @return 成功处理url时，返回true；否则返回false.这个返回值不表示url到达目标页面.
     */
    boolean open(String url, boolean allowBrowser);

    /**
     * UrlHandler 处理具体的url
     */
    interface UrlHandler {
        /**
         * Returns whether the URL was handled; the router passes this value back from open.
         */
        boolean handle(Context context, String url);
    }

    /**
     * 处理虚拟导航URL，构造目标URL，再打开目标URL
     */
    class VirtualNavHandler implements UrlHandler {

        @Override
        public boolean handle(Context context, String url) {
            boolean result = false;
            if (url.startsWith("http://virtual.nav.app.example")) {
                // The table comes from remote config when that holds a non-empty value, and
                // otherwise from the bundled raw resource.
                String queryString = RemoteConfigManager.getInstance().getString("virtual_protocols");
                if (StringUtils.isEmpty(queryString)) {
                    queryString = ResourceUtils.readRawResourceAsString(R.raw.virtual_protocols);
                }
                JSONObject jsonObject = null;
                // Bad JSON is logged and treated as no table, so the handler returns false instead
                // of throwing.
                try {
                    jsonObject = JSON.parseObject(queryString);
                } catch (Exception e) {
                    LogUtils.debug("Exception", e);
                    jsonObject = null;
                }
                if (jsonObject != null) {
                    Uri uri = Uri.parse(url);
                    String path = uri.getPath();
                    // Table keys are the URL's path, including its leading slash.
                    String targetUrl = jsonObject.getString(path);
                    // A target that again starts with the virtual prefix is refused, so the
                    // handler cannot hand a URL straight back to itself.
                    if (!StringUtils.isEmpty(targetUrl) && !targetUrl.startsWith("http://virtual.nav.app.example")) {
                        Uri targetUri = Uri.parse(targetUrl);
                        String newUri = uri.buildUpon()
                                .scheme(targetUri.getScheme())
                                .authority(targetUri.getAuthority())
                                .path(targetUri.getPath())
                                .toString();

                        // An unchanged URL is not reopened, since that would route it straight
                        // back here.
                        if (!url.equals(newUri)) {
                            result = RouterFacade.openUrl(newUri);
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            return result;
        }
    }
}
