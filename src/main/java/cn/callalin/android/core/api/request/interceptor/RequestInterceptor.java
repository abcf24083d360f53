package cn.callalin.android.core.api.request.interceptor;

import cn.callalin.android.core.api.request.ApiRequest;

/** Sees a request before it is sent, and may change it. */
public interface RequestInterceptor {
    void intercept(ApiRequest request) throws Exception;
}
