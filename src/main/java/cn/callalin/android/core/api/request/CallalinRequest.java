package cn.callalin.android.core.api.request;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.params.QueryParams;
import cn.callalin.android.core.api.request.sign.RequestSigner;
import cn.callalin.android.core.api.request.support.RequestConfig;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.core.http.callback.Callback;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Buffer;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One HTTP call to an API host: the signed URL (host, path, query items, common parameters),
 * headers, body and timeouts. execute() sends it and parses the envelope; it may be run again,
 * as VerifyInterceptor does after a verification.
 */
public class CallalinRequest {

    public enum HttpMethod {
        GET,
        POST
    }

    private final String host;
    private final String path;
    private final String appKey;
    private final HttpMethod method;
    private final Map<String, String> headers;
    private final RequestBody body;
    private final RequestConfig config;
    private final Callback callback;
    private final QueryParams<HttpParam> queryParams = new QueryParams<>();
    private ApiResponse response;

    CallalinRequest(String host, String path, String appKey, HttpMethod method, Map<String, String> headers,
                    RequestBody body, RequestConfig config, Callback callback) {
        this.host = host;
        this.path = path;
        this.appKey = appKey;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.config = config;
        this.callback = callback;
        queryParams.setItems(new ArrayList<HttpParam>());
    }

    /** The query items sent with the path; replacing them changes the next execute(). */
    public QueryParams<HttpParam> getQueryParams() {
        return queryParams;
    }

    public ApiResponse getResponse() {
        return response;
    }

    void setResponse(ApiResponse response) {
        this.response = response;
    }

    public ApiResponse execute() throws HttpException, InternalException {
        Request.Builder builder = new Request.Builder().url(buildUrl());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        if (method == HttpMethod.POST) {
            RequestBody requestBody = body != null ? body : RequestBody.create(null, new byte[0]);
            builder.post(callback != null ? new ProgressBody(requestBody, callback) : requestBody);
        }
        String content;
        try {
            Response httpResponse = client().newCall(builder.build()).execute();
            if (!httpResponse.isSuccessful()) {
                httpResponse.close();
                throw new HttpException("HTTP " + httpResponse.code());
            }
            content = new String(ResourceLoader.readBytes(httpResponse), "UTF-8");
        } catch (IOException e) {
            throw new HttpException("网络不给力", e);
        }
        try {
            response = new ApiResponse(JSON.parseObject(content));
        } catch (RuntimeException e) {
            throw new InternalException(e);
        }
        return response;
    }

    private String buildUrl() {
        String url = path;
        List<HttpParam> items = queryParams.getItems();
        if (items != null && !items.isEmpty()) {
            StringBuilder sb = new StringBuilder(path).append(path.contains("?") ? '&' : '?');
            for (int i = 0; i < items.size(); i++) {
                HttpParam param = items.get(i);
                if (i > 0) {
                    sb.append('&');
                }
                sb.append(android.net.Uri.encode(param.getKey())).append('=')
                        .append(android.net.Uri.encode(param.getValue() == null ? "" : param.getValue()));
            }
            url = sb.toString();
        }
        return RequestSigner.sign(host, url, appKey, null);
    }

    private OkHttpClient client() {
        OkHttpClient client = ResourceLoader.getDefault().getHttpClient();
        if (config == null) {
            return client;
        }
        return client.newBuilder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    /** Reports to the callback how much of the body has been written. */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final Callback callback;

        ProgressBody(RequestBody delegate, Callback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    callback.onProgress(written, total, written == total);
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
