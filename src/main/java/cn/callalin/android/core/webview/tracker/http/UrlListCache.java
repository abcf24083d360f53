/*
 * Fetches the list of URL regex patterns that WebViewOverrideTracker matches against, reading the
 * response's data array as strings.
 */
package cn.callalin.android.core.webview.tracker.http;

import cn.callalin.android.core.api.cache.CacheApiBase;
import cn.callalin.android.core.utils.LogUtils;

import java.util.List;

public class UrlListCache extends CacheApiBase {

    public List<String> fetchUrlList() {
        List<String> urlList = null;
        try {
            urlList = get("/api/open/v3/stat/url-list.htm").getDataArray(String.class);
        } catch (Exception e) {
            LogUtils.logException("e", e);
        }
        return urlList;
    }

    @Override
    protected String getApiHost() {
        return "http://789.stat.example";
    }

    @Override
    protected String getAppKey() {
        return "YOUR_APP_KEY";
    }
}
