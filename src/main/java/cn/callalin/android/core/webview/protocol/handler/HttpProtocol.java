/*
 * Exposes "/http/get" and "/http/post" on the JS bridge so pages can make HTTP requests through
 * the native client and receive a JSON string. A request first tries to serve an asteroid page
 * locally. Otherwise it builds the final URL with query params, common params and an optional
 * signature, may replay a cached GET response, and performs the request. The body is then
 * converted into a result with data, success, errorCode and message. Successful responses flagged
 * for caching are saved through a background task.
 */
package cn.callalin.android.core.webview.protocol.handler;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.cache.CacheConfig;
import cn.callalin.android.core.api.cache.CacheEntry;
import cn.callalin.android.core.api.params.CommonParamsProvider;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NumberUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.UrlSignUtils;
import cn.callalin.android.core.webview.client.CallalinProtocolHttpClient;
import cn.callalin.android.core.webview.core.JsBridge;
import cn.callalin.android.core.webview.core.CallalinWebView;
import cn.callalin.android.core.webview.core.page.AsteroidResourceLoader;
import cn.callalin.android.core.webview.protocol.InvalidUrlException;
import cn.callalin.android.core.webview.protocol.ProtocolConstants;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

public class HttpProtocol extends BaseBridgeProtocol {

    public HttpProtocol(CallalinWebView webView, JsBridge bridge) {
        super(webView, bridge);
    }

    @Override
    protected void registerHandlers() {
        // Returns the JSON string for the page; a URL that HttpUrl cannot parse becomes a failure
        // result carrying the exception message.
        bridge.registerFunction("/http/get", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                String response = null;
                try {
                    response = requestHttp(params, CallalinProtocolHttpClient.HttpMethod.Get);
                } catch (InvalidUrlException e) {
                    e.printStackTrace();
                    response = buildErrorResponse(e.getMessage());
                }
                return response;
            }
        });
        // Same as GET, except the params string is sent as the request body rather than added to
        // the query.
        bridge.registerFunction("/http/post", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                String response = null;
                try {
                    response = requestHttp(params, CallalinProtocolHttpClient.HttpMethod.Post);
                } catch (InvalidUrlException e) {
                    e.printStackTrace();
                    response = buildErrorResponse(e.getMessage());
                }
                return response;
            }
        });
    }

    /**
     * 请求HTTP
     */
    private String requestHttp(Map<String, String> params, CallalinProtocolHttpClient.HttpMethod method) throws InvalidUrlException {
        String url = params.get("url");
        // A locally loaded asteroid page short-circuits the request, so header, cache and timeout
        // are never read for it.
        final String pageContent = resolveAsteroidPage(url);
        if (pageContent != null) {
            return pageContent;
        }

        String header = params.get("header");
        String httpParams = params.get("params");
        String sign = params.get("sign");
        // Every flag is false when its parameter is absent, because parseBool treats null as
        // false.
        boolean noBasicParams = parseBool(params.get("noBasicParams"));
        boolean isBase64 = parseBool(params.get("base64"));
        boolean originalData = parseBool(params.get("originalData"));
        boolean isCache = parseBool(params.get("cache"));
        // Multiplied by 1000 with 5 as the fallback argument, so "10" gives 10000 and the fallback
        // gives 5000.
        long timeout = NumberUtils.toInt(params.get("timeout"), 5) * 1000;

        // 构造url
        final String actualUrl = buildUrl(method, url, httpParams, sign, noBasicParams);
        final String cacheKey = StringUtils.isNotEmpty(httpParams) ? url + "#" + httpParams : url;

        String errorMessage = "";
        // Single slot filled by whichever branch runs; it stays null when the request throws,
        // which buildResponse turns into an error result.
        final CallalinProtocolHttpClient.HttpResponse[] httpResponse = new CallalinProtocolHttpClient.HttpResponse[1];

        // 获取缓存对象
        ApiResponse apiResponse = null;
        CacheConfig cache = CacheConfig.createDefault();
        try {
            // Only GET reads the cache; POST always goes to the network.
            if (method == CallalinProtocolHttpClient.HttpMethod.Get) {
                // 是否需要缓存
                if (isCache) {
                    // 获取缓存内容
                    CacheEntry cacheEntry = cache.load(cacheKey);

                    // 缓存内容是否还有效
                    if (isCacheValid(cacheEntry, System.currentTimeMillis())) {
                        // A valid entry's response is kept; a missing or expired one is removed
                        // and nulled, so the next check forces a request.
                        apiResponse = cacheEntry.getResponse();
                    } else {
                        // 无效则删除缓存
                        cache.remove(cacheKey);
                        cacheEntry = null;
                    }

                    // 是否需要重新请求Http
                    if (isCacheExpired(cacheEntry, System.currentTimeMillis())) {
                        // A valid entry whose check time has passed is refetched; only while the
                        // check time is still ahead is the stored response replayed.
                        httpResponse[0] = CallalinProtocolHttpClient.getInstance(timeout).httpGet(actualUrl, header, isBase64);
                    } else {
                        CallalinProtocolHttpClient.HttpResponse response = new CallalinProtocolHttpClient.HttpResponse();
                        response.content = apiResponse.getJsonObject().toJSONString();
                        httpResponse[0] = response;
                        // Clearing isCache stops buildResponse from saving replayed content back
                        // into the cache.
                        isCache = false;
                    }
                } else {
                    httpResponse[0] = CallalinProtocolHttpClient.getInstance(timeout).httpGet(actualUrl, header, isBase64);
                }
            } else if (method == CallalinProtocolHttpClient.HttpMethod.Post) {
                httpResponse[0] = CallalinProtocolHttpClient.getInstance(timeout).httpPost(actualUrl, header, httpParams, isBase64);
            }
        } catch (Exception e) {
            // Network or client failures land here; this message is what the page sees if no body
            // can be parsed.
            LogUtils.warn("默认替换", e);
            errorMessage = e.getMessage();
        }

        return buildResponse(cacheKey, isCache, new String[]{errorMessage}, httpResponse[0], cache, originalData);
    }

    private String resolveAsteroidPage(String url) {
        // Only URLs containing this text are tried locally; a null load falls through to the
        // normal HTTP path.
        if (url.contains(".asteroid.callalin.cn")) {
            final String pageContent = AsteroidResourceLoader.loadTextContent(url);
            if (pageContent != null) {
                String temp = wrapSuccess(pageContent);
                if (temp != null) {
                    return temp;
                }
            }
        }
        return null;
    }

    private String buildResponse(String url, boolean isCache, String[] errorMessage,
                                 final CallalinProtocolHttpClient.HttpResponse httpResponse,
                                 CacheConfig cache, boolean originalData) {
        // 构造返回结果
        JSONObject result = new JSONObject();
        JSONObject data = null;
        try {
            // If httpResponse is null this line throws, and the catch reports errorMessage with
            // success false.
            LogUtils.info("HttpJsBridge", "result content: " + httpResponse.content);
            // With originalData, the raw body goes into data as a string and parsing is attempted
            // only for caching. Otherwise the body must be a JSON object whose data, success,
            // errorCode and message are copied.
            data = originalData ? parseObjectOrNull(httpResponse.content) : JSON.parseObject(httpResponse.content);
            if (originalData) {
                fillResult(result, httpResponse.content, true, 0, "");
            } else {
                fillResult(result, data.getJSONObject("data"),
                        data.getBooleanValue("success"),
                        data.getIntValue("errorCode"),
                        data.getString("message"));
            }

            // Only parsed bodies with the flag still set go to cacheResponse, which saves only
            // successful ApiResponses.
            if (isCache && data != null) {
                // 缓存内容
                cacheResponse(cache, url, data);
            }
            return result.toString();
        } catch (Exception xe) {
            LogUtils.warn("默认替换", xe);
            // 返回错误内容
            if (data == null) {
                // Without a parsed body the transport error message is used; with one, the
                // server's status fields are kept but data is emptied.
                fillResult(result, "", false, 0, errorMessage[0]);
            } else {
                fillResult(result, "", data.getBooleanValue("success"),
                        data.getIntValue("errorCode"),
                        data.getString("message"));
            }
            return result.toString();
        }
    }

    private String buildErrorResponse(String message) {
        JSONObject result = new JSONObject();
        fillResult(result, "", false, 0, message);
        return result.toString();
    }

    /**
     * Any parse failure maps to null, so a raw non-JSON body still reaches the page.
     */
    private static JSONObject parseObjectOrNull(String content) {
        try {
            return JSON.parseObject(content);
        } catch (Exception e) {
            return null;
        }
    }

    private String wrapSuccess(String content) {
        JSONObject result = new JSONObject();
        try {
            fillResult(result, content, true, 0, "");
            return result.toString();
        } catch (Exception xe) {
            LogUtils.warn("默认替换", xe);
        }
        return null;
    }

    private String buildUrl(CallalinProtocolHttpClient.HttpMethod method, String url, String httpParams, String sign, boolean noBasicParams) throws InvalidUrlException {
        if (method == CallalinProtocolHttpClient.HttpMethod.Get) {
            // For GET, each pair from buildParams is appended as a query parameter; for POST the
            // URL is left as given here.
            List<HttpParam> params = CallalinProtocolHttpClient.buildParams(httpParams);
            if (CollectionUtils.isNotEmpty(params)) {
                HttpUrl parse = HttpUrl.parse(url);
                if (parse == null) {
                    // Propagates out of requestHttp to the bridge handler, which reports the
                    // message as a failure.
                    throw new InvalidUrlException("invalid url");
                }
                HttpUrl.Builder builder = parse.newBuilder();
                for (HttpParam param : params) {
                    builder.addQueryParameter(param.getKey(), param.getValue());
                }
                url = builder.build().toString();
            }
        }

        StringBuilder builder = new StringBuilder(url);
        // Common params are appended unless noBasicParams is set, and signing runs last, so the
        // signature covers the full URL including query and common params.
        if (!noBasicParams) {
            CommonParamsProvider.appendCommonParams(builder, ProtocolConstants.VERSION, null, true, null);
        }
        LogUtils.debug("HttpJsBridge", "url with system info : " + builder.toString());
        if (StringUtils.isNotEmpty(sign)) {
            return UrlSignUtils.signUrl(builder.toString(), sign);
        }
        return builder.toString();
    }

    /**
     * 缓存
     */
    private void cacheResponse(final CacheConfig cache, final String key, final JSONObject data) throws InternalException {
        final ApiResponse response = new ApiResponse(data); //缓存新请求到的数据
        if (response.isSuccess()) { //请求成功的结果才进行缓存
            final CacheEntry entry = buildCacheEntry(cache, response);

            // The save runs through CallalinConfig.executeTask and its failures are only logged,
            // so a caching error leaves the page's result unchanged.
            CallalinConfig.executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        cache.save(key, entry);
                    } catch (Exception e) {
                        LogUtils.warn("默认替换", e);
                    }
                }
            });
        }
    }

    /**
     * 判断缓存内容是否有效
     */
    private static boolean isCacheValid(CacheEntry cacheEntry, long now) {
        // 有缓存对象并且缓存到期时间不早于当前时间才算有效
        return cacheEntry != null && cacheEntry.getExpireTime() >= now;
    }

    /**
     * 缓存是否需要重新检查
     *
     * @param cacheEntry 检查的缓存对象
     * @param now        当前时间
     * @return 是否需要重新检查
     */
    private static boolean isCacheExpired(CacheEntry cacheEntry, long now) {
        // 没有缓存对象或者缓存检查时间在当前时间之前，才需要重新检查
        return cacheEntry == null || cacheEntry.getCachedTime() < now;
    }

    /**
     * 构建一个缓存内容
     *
     * @param cache    缓存配置信息
     * @param response 服务器返回的数据
     * @return 新的缓存对象
     */
    private CacheEntry buildCacheEntry(CacheConfig cache, ApiResponse response) {
        final int cacheTime = cache.getCacheTimeGenerator().getCacheTime(response);
        final int checkTime = cache.getCheckTimeGenerator().getCheckTime(response);
        final long now = System.currentTimeMillis();

        CacheEntry entry = new CacheEntry();
        entry.setResponse(response);
        // Both generator values are multiplied by 1000 and added to the millisecond clock. For
        // example, cacheTime 60 and checkTime 10 give expireTime now+60000 and cachedTime
        // now+10000. The entry then answers for 10 s, is refetched between 10 s and 60 s, and is
        // dropped after that.
        entry.setExpireTime(cacheTime * 1000L + now);
        entry.setCachedTime(checkTime * 1000L + now);

        return entry;
    }


}
