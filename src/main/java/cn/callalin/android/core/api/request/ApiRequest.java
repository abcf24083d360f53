package cn.callalin.android.core.api.request;

import cn.callalin.android.core.api.intercept.SuccessChecker;
import cn.callalin.android.core.api.request.interceptor.RequestInterceptor;
import cn.callalin.android.core.api.request.interceptor.ResponseInterceptor;
import cn.callalin.android.core.api.request.support.RequestConfig;
import cn.callalin.android.core.http.callback.Callback;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * A request as an API client builds it. execute() lets the request interceptors change it,
 * sends it, hands the response to the response interceptors in order, and ends with the
 * success check, which throws ApiException for a response whose success is false.
 */
public class ApiRequest {

    private final String host;
    private String url;
    private final String appKey;
    private CallalinRequest.HttpMethod httpMethod = CallalinRequest.HttpMethod.GET;
    private RequestBody body;
    private Callback callback;
    private Map<String, String> headers;
    private RequestConfig config;
    private List<RequestInterceptor> requestInterceptors;
    private List<ResponseInterceptor> responseInterceptors;

    public ApiRequest(String host, String url, String appKey) {
        this.host = host;
        this.url = url;
        this.appKey = appKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHttpMethod(CallalinRequest.HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setConfig(RequestConfig config) {
        this.config = config;
    }

    public void setRequestInterceptors(List<RequestInterceptor> requestInterceptors) {
        this.requestInterceptors = requestInterceptors;
    }

    public void setResponseInterceptors(List<ResponseInterceptor> responseInterceptors) {
        this.responseInterceptors = responseInterceptors;
    }

    public CallalinRequest execute() throws Exception {
        if (requestInterceptors != null) {
            for (RequestInterceptor interceptor : requestInterceptors) {
                interceptor.intercept(this);
            }
        }
        CallalinRequest request = new CallalinRequest(host, url, appKey, httpMethod, headers, body, config, callback);
        request.execute();
        if (responseInterceptors != null) {
            for (ResponseInterceptor interceptor : responseInterceptors) {
                interceptor.intercept(request.getResponse(), request);
            }
        }
        new SuccessChecker().intercept(request.getResponse(), request);
        return request;
    }
}
