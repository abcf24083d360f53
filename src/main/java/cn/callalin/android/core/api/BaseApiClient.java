/*
 * Base for HTTP clients that talk to one API host. A subclass supplies the host and app key and
 * may add headers, timeouts and interceptors; the protected helpers issue GET and POST calls and
 * return the parsed ApiResponse. Each helper goes through createRequest, which stamps the request
 * with the current overrides and the interceptor lists. The helper then sets the method and body,
 * executes the request and takes its response. ApiException, HttpException and InternalException
 * pass through unchanged, and any other exception is wrapped as InternalException, so callers
 * handle only these three.
 */
package cn.callalin.android.core.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.intercept.AuthChecker;
import cn.callalin.android.core.api.intercept.VerifyInterceptor;
import cn.callalin.android.core.api.request.ApiRequest;
import cn.callalin.android.core.api.request.CallalinRequest;
import cn.callalin.android.core.api.request.interceptor.RequestInterceptor;
import cn.callalin.android.core.api.request.interceptor.ResponseInterceptor;
import cn.callalin.android.core.api.request.support.RequestBodies;
import cn.callalin.android.core.api.request.support.RequestConfig;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.http.callback.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseApiClient {
    private final List<RequestInterceptor> requestInterceptors;
    private final List<ResponseInterceptor> responseInterceptors;

    public BaseApiClient() {
        requestInterceptors = new ArrayList<RequestInterceptor>();
        responseInterceptors = new ArrayList<ResponseInterceptor>();

        // AuthChecker and VerifyInterceptor are added first, so in the list they always sit ahead
        // of any interceptor a subclass adds later.
        responseInterceptors.add(new AuthChecker());
        responseInterceptors.add(new VerifyInterceptor());
    }

    abstract protected String getApiHost();

    abstract protected String getAppKey();

    /**
     * Returns null unless overridden; the result is handed to each new request as is.
     */
    protected Map<String, String> getHeaders() {
        return null;
    }

    /**
     * Like getHeaders, this returns null unless overridden and is passed to every request
     * unchanged.
     */
    protected RequestConfig getTimeoutConfig() {
        return null;
    }

    /**
     * Null interceptors are ignored, so neither list ever holds a null entry.
     */
    protected void addRequestInterceptor(RequestInterceptor interceptor) {
        if (interceptor != null) {
            requestInterceptors.add(interceptor);
        }
    }

    protected void addResponseInterceptor(ResponseInterceptor interceptor) {
        if (interceptor != null) {
            responseInterceptors.add(interceptor);
        }
    }

    protected ApiResponse get(String uri) throws ApiException, HttpException, InternalException {
        try {
            ApiRequest request = createRequest(uri);
            request.setHttpMethod(CallalinRequest.HttpMethod.GET);

            return request.execute().getResponse();
        } catch (ApiException | InternalException | HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalException(e);
        }
    }

    protected <T> T getObject(String uri, Class<T> clazz) throws InternalException, ApiException, HttpException {
        // Parses the top-level data object of the reply into clazz.
        return get(uri).getData(clazz);
    }

    /**
     * Reads the list from data.itemList, not from data itself; ApiResponse.getList covers a reply
     * whose data is the array.
     */
    protected <T> List<T> getList(String uri, Class<T> clazz) throws InternalException, ApiException, HttpException {
        return get(uri).getDataArray(clazz);
    }

    protected ApiResponse upload(String path, File file, Callback callback) throws ApiException, HttpException, InternalException {
        try {
            ApiRequest request = createRequest(path);
            request.setHttpMethod(CallalinRequest.HttpMethod.POST);
            request.setBody(RequestBodies.fileBody(file));
            // The callback is set on the request alongside the file body.
            request.setCallback(callback);
            return request.execute().getResponse();
        } catch (ApiException | InternalException | HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalException(e);
        }
    }

    protected ApiResponse post(String path, byte[] content) throws ApiException, HttpException, InternalException {
        // Sends the bytes without gzip compression.
        return post(path, content, false);
    }

    protected ApiResponse post(String path, byte[] content, boolean gzip) throws ApiException, HttpException, InternalException {
        try {
            ApiRequest request = createRequest(path);
            request.setHttpMethod(CallalinRequest.HttpMethod.POST);
            // When gzip is true the body is built by gzipBody; otherwise the bytes go out as they
            // are.
            if (gzip) {
                request.setBody(RequestBodies.gzipBody(content));
            } else {
                request.setBody(RequestBodies.bytesBody(content));
            }
            return request.execute().getResponse();
        } catch (ApiException | InternalException | HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalException(e);
        }
    }

    protected ApiResponse postMultipart(String path, List<HttpParam> params)
            throws ApiException, HttpException, InternalException {
        try {
            ApiRequest request = createRequest(path);
            request.setHttpMethod(CallalinRequest.HttpMethod.POST);
            request.setBody(RequestBodies.multipartBody(params));
            return request.execute().getResponse();
        } catch (ApiException | InternalException | HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalException(e);
        }
    }

    protected ApiResponse postBody(String uri, String content) throws HttpException, ApiException, InternalException {
        try {
            ApiRequest request = createRequest(uri);
            request.setHttpMethod(CallalinRequest.HttpMethod.POST);
            // The text is encoded as UTF-8 before sending; a null content throws here and ends as
            // InternalException.
            request.setBody(RequestBodies.textBody(content.getBytes("UTF-8")));
            return request.execute().getResponse();
        } catch (ApiException | InternalException | HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalException(e);
        }
    }

    /**
     * Host, app key, headers and timeout config are read through the overridable getters on every
     * call, so a subclass that changes them affects only later requests.
     */
    private ApiRequest createRequest(String path) {
        ApiRequest request = new ApiRequest(getApiHost(), path, getAppKey());
        request.setHeaders(getHeaders());
        request.setConfig(getTimeoutConfig());
        request.setRequestInterceptors(requestInterceptors);
        request.setResponseInterceptors(responseInterceptors);
        return request;
    }
}
