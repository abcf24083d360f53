/*
 * Sends one click record to the stat server as a multipart POST, with the record's fields under
 * the keys url, fromUrl, i and r.
 */
package cn.callalin.android.core.webview.tracker.http;

import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.webview.tracker.http.model.ClickRecord;

import java.util.ArrayList;
import java.util.List;

public class ClickStatClient extends BaseApiClient {

    public void addRequestInterceptor(ClickRecord record) {
        try {
            List<HttpParam> params = new ArrayList<HttpParam>();
            params.add(new HttpParam("url", record.getUrl()));
            params.add(new HttpParam("fromUrl", record.getFromUrl()));
            params.add(new HttpParam("i", record.getIndex()));
            params.add(new HttpParam("r", record.getResult()));

            postMultipart("/api/open/v3/stat/click.htm", params);
        } catch (Exception e) {
            LogUtils.logException("e", e);
        }
    }

    /**
     * Host for this client's requests, paired with the relative click path above.
     */
    @Override
    protected String getApiHost() {
        return "http://789.stat.example";
    }

    @Override
    protected String getAppKey() {
        return "YOUR_APP_KEY";
    }
}
