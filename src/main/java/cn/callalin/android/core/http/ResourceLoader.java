package cn.callalin.android.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client (OkHttp) and small helpers over it. When the system property
 * {@value #API_BASE_PROPERTY} holds a base URL (such as http://127.0.0.1:8080), every request
 * made through a ResourceLoader goes to that scheme, host and port instead, path and query kept.
 */
public class ResourceLoader {

    public static final String API_BASE_PROPERTY = "callalin.api.base";

    private static volatile ResourceLoader instance;

    private final OkHttpClient client;

    private ResourceLoader(Builder builder) {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .connectTimeout(builder.timeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(builder.timeout, TimeUnit.MILLISECONDS)
                .followRedirects(builder.followRedirects)
                .addInterceptor(new HostOverride());
        client = okBuilder.build();
    }

    public static ResourceLoader getInstance() {
        if (instance == null) {
            synchronized (ResourceLoader.class) {
                if (instance == null) {
                    instance = new Builder().build();
                }
            }
        }
        return instance;
    }

    public static ResourceLoader getDefault() {
        return getInstance();
    }

    public OkHttpClient getHttpClient() {
        return client;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Request.Builder newRequestBuilder() {
        return new Request.Builder();
    }

    /** GETs url with the given headers (may be null) and returns the body as text. */
    public String httpGet(String url, Map<String, String> headers) throws IOException {
        return execute(request(url, headers).get().build());
    }

    public String httpPost(String url, RequestBody body, Map<String, String> headers) throws IOException {
        return execute(request(url, headers).post(body).build());
    }

    /** The body of url as a stream; the caller closes it. */
    public InputStream open(String url) throws IOException {
        return load(url).getInputStream();
    }

    public InputStream openStream(String url) throws IOException {
        return open(url);
    }

    public ResourceResponse load(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return new ResourceResponse(response);
    }

    public static byte[] readBytes(Response response) throws IOException {
        ResponseBody body = response.body();
        try {
            return body == null ? new byte[0] : body.bytes();
        } finally {
            response.close();
        }
    }

    private Request.Builder request(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    private String execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + request.url());
        }
        return new String(readBytes(response), "UTF-8");
    }

    /** Points every request at the base URL of {@value #API_BASE_PROPERTY}, when it is set. */
    static final class HostOverride implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String base = System.getProperty(API_BASE_PROPERTY);
            HttpUrl target = base == null || base.isEmpty() ? null : HttpUrl.parse(base);
            if (target != null) {
                HttpUrl url = request.url().newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }

    public static class Builder {
        private long timeout = 15000L;
        private boolean followRedirects = true;

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        /** Whether redirects are followed. */
        public Builder setDebug(boolean followRedirects) {
            this.followRedirects = followRedirects;
            return this;
        }

        public ResourceLoader build() {
            return new ResourceLoader(this);
        }
    }
}
