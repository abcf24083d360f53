/*
 * Lazily created singleton that decides whether a WebView URL should be overridden and reports
 * override clicks. Creating the instance starts a background fetch of URL regex patterns, and
 * until that fetch stores a list, shouldOverride answers false. track hands each click to
 * ClickStatClient on a background task.
 */
package cn.callalin.android.core.webview.tracker;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.webview.tracker.http.ClickStatClient;
import cn.callalin.android.core.webview.tracker.http.UrlListCache;
import cn.callalin.android.core.webview.tracker.http.model.ClickRecord;

import java.util.List;

public class WebViewOverrideTracker {
    /**
     * Written by the background fetch and read by shouldOverride on other threads; volatile makes
     * the stored list visible to those threads. It stays null if the fetch fails.
     */
    private volatile List<String> urlPatterns;

    public static WebViewOverrideTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class defers construction, and with it the pattern fetch, until the first
     * getInstance call.
     */
    private static class InstanceHolder {
        static final WebViewOverrideTracker INSTANCE = new WebViewOverrideTracker();
    }

    private WebViewOverrideTracker() {
        loadUrlPatterns();
    }

    /**
     * 统计上报
     */
    public void track(String index, String result, String url, String fromUrl) {
        // fromUrl is not checked, so a record may carry an empty or null source URL.
        if (StringUtils.isEmpty(index)
                || StringUtils.isEmpty(result)
                || StringUtils.isEmpty(url)) {
            return;
        }
        final ClickRecord record = new ClickRecord(fromUrl, url, index, result);
        LogUtils.debug("WebViewOverrideTracker", "override track -->" + record.toString());

        // 上传服务器
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                new ClickStatClient().addRequestInterceptor(record);
            }
        });
    }

    /**
     * 加载URL匹配规则列表
     */
    private void loadUrlPatterns() {
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                urlPatterns = new UrlListCache().fetchUrlList();
            }
        });
    }

    /**
     * 判断是否进行WebView的override
     */
    public boolean shouldOverride(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        if (CollectionUtils.isEmpty(urlPatterns)) {
            return false;
        }
        for (String pattern : urlPatterns) {
            // String.matches requires the whole URL to match the pattern, not just a substring,
            // and the first matching pattern ends the loop.
            if (url.matches(pattern)) {
                return true;
            }
        }
        return false;
    }

}
