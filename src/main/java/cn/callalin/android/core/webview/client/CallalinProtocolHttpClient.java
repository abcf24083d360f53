/*
 * Performs HTTP GET and form POST requests described by JSON strings and returns the body text
 * together with the response headers. buildRequest turns a header JSON object into request
 * headers, and buildParams turns a parameter JSON object into form fields, adding a random "_r"
 * field. execute then runs the call synchronously on the ResourceLoader's client and decodes the
 * body, either as Base64 or as text in the response charset. Failures inside execute are logged
 * and rethrown as an IOException with a fixed message. getInstance lazily creates one shared
 * client.
 */
package cn.callalin.android.core.webview.client;

import android.util.Base64;

import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;

public class CallalinProtocolHttpClient {

    private final static String TAG = "CallalinProtocolHttpClien";
    private static CallalinProtocolHttpClient instance;

    private ResourceLoader resourceLoader;

    /**
     * Result of one call: the decoded body plus a map of response header names to values.
     */
    public static class HttpResponse {
        public String content;
        public Map<String, String> headers;
    }

    public static enum HttpMethod {
        Post,
        Get
    }

    /**
     * The timeout is applied only when positive; zero or a negative value keeps ResourceLoader's
     * default.
     */
    public CallalinProtocolHttpClient(boolean followRedirect, long timeout){
        ResourceLoader.Builder builder = new ResourceLoader.Builder();
        if (timeout > 0) {
            builder.setTimeout(timeout);
        }
        builder.setDebug(followRedirect);
        resourceLoader = builder.build();
    }

    /**
     * Only the first call's timeout takes effect; later calls return the existing instance, which
     * is always built with followRedirect true.
     */
    public static CallalinProtocolHttpClient getInstance(long timeout){
        if (instance == null){
            instance = new CallalinProtocolHttpClient(true, timeout);
        }
        return instance;
    }

    public HttpResponse httpGet(String url, String headerJson, boolean bodyEncode2Base)throws IOException{
        Request.Builder builder = buildRequest(headerJson);
        builder.url(url);
        // Only failures inside execute are converted to IOException; a malformed headerJson throws
        // from buildRequest above, outside this try.
        try {
            LogUtils.debug(TAG, "httpGetWithExtraInfoReturned,url=" + url);
            return execute(builder, bodyEncode2Base);
        } catch (Exception e) {
            LogUtils.logException(TAG, e);
            throw new IOException("网络连接失败");
        }
    }

    public HttpResponse httpPost(String url, String headerJson, String paramJson, boolean bodyEncode2Base)throws IOException{
        Request.Builder builder = buildRequest(headerJson);
        builder.url(url);
        // Parameters are parsed before the try as well, so a malformed paramJson escapes
        // unwrapped.
        List<HttpParam> params = buildParams(paramJson);
        FormBody.Builder bodyBuilder
                = new FormBody.Builder();
        for (HttpParam param: params){
            // Every parameter, including the generated "_r" field, becomes a url-encoded form
            // field.
            bodyBuilder.add(param.getKey(), param.getValue());
        }
        builder.post(bodyBuilder.build());
        try {
            LogUtils.debug(TAG, "httpPostWithExtraInfoReturned,url=" + url);
            return execute(builder, bodyEncode2Base);
        } catch (Exception e) {
            LogUtils.logException(TAG, e);
            throw new IOException("网络连接失败");
        }
    }

    private HttpResponse execute(Request.Builder builder, boolean bodyEncode2Base) throws Exception {

        HttpResponse ret = new HttpResponse();
        // A synchronous call: it blocks the calling thread until the whole response is read.
        Response response = resourceLoader.getClient().newCall(builder.build()).execute();
        byte[] body = ResourceLoader.readBytes(response);
        String bodyStr;
        if (bodyEncode2Base){
            // Base64.DEFAULT wraps its output into lines with newline characters, so callers
            // receive multi-line text.
            bodyStr = Base64.encodeToString(body, Base64.DEFAULT);
        } else {
            String contentType = response.header("content-type");
            MediaType mediaType = null;
            if (contentType != null){
                mediaType = MediaType.parse(contentType);
            }
            // The charset comes from Content-Type when it declares one; for example, "text/html;
            // charset=GBK" decodes as GBK, while a bare "application/json" falls back to UTF-8.
            bodyStr = new String(body, mediaType != null && mediaType.charset() != null ? mediaType.charset() : Charset.forName("UTF-8"));
        }
        ret.content = bodyStr;
        Map<String, String> retHeaders = new HashMap<>();
        // Headers are copied into a HashMap, so for a repeated name such as several Set-Cookie
        // lines only the last value is kept.
        int count = response.headers().size();
        for (int i = 0; i < count; i++){
            retHeaders.put(response.headers().name(i), response.headers().value(i));
        }
        ret.headers = retHeaders;
        return ret;
    }

    private Request.Builder buildRequest(String reqHeaderStr){
        // The builder comes from the shared ResourceLoader instance, not from this client's own
        // resourceLoader.
        Request.Builder builder = ResourceLoader.getInstance().newRequestBuilder();
        if (StringUtils.isNotEmpty(reqHeaderStr)){
            // Each top-level key becomes one header; getString renders non-string values as text.
            JSONObject obj = JSON.parseObject(reqHeaderStr);
            Set<String> keys = obj.keySet();
            for (String key: keys){
                String value = obj.getString(key);
                builder.addHeader(key, value);
            }
        }
        return builder;
    }

    public static List<HttpParam> buildParams(String formParamsStr) {
        List<HttpParam> params = new ArrayList<>();
        if (StringUtils.isNotEmpty(formParamsStr)) {
            JSONObject obj = JSON.parseObject(formParamsStr);
            Set<String> keys = obj.keySet();
            for (String key : keys) {
                String value = obj.getString(key);
                params.add(new HttpParam(key, value));
            }
        }
        // Added to every request, even with no input parameters: a UUID with its four hyphens
        // removed, so 36 characters become 32 hex digits.
        params.add(new HttpParam("_r", UUID.randomUUID().toString().replace("-", "")));
        return params;
    }
}
