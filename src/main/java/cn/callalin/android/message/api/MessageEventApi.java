/*
 * Client that posts a single event value as a multipart form to an endpoint given as a full URL.
 */
package cn.callalin.android.message.api;

import android.net.Uri;

import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

public class MessageEventApi extends BaseApiClient{

    private final String baseUrl;
    private final String apiPath;

    /**
     * Splits the URL into a host part and a request path. A URL with port 8080, path /p and query
     * q=1 gives a base ending in :8080 and the path /p?q=1. Port -1 means none was given, so no
     * port is appended; any fragment is dropped.
     */
    public MessageEventApi(String url) {
        super();
        Uri uri = Uri.parse(url);
        this.baseUrl = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
        this.apiPath = uri.getQuery() == null ? uri.getPath() : uri.getPath() + "?" + uri.getQuery();
    }

    public void createRequest(String event) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("event", event));
        postMultipart(apiPath, params);
    }

    @Override
    protected String getApiHost() {
        return baseUrl;
    }

    @Override
    protected String getAppKey() {
        return "*#06#g0Nxi3iWg4aQRZBukqhDl6eE";
    }
}
