package cn.callalin.android.core.api.request.interceptor;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.request.CallalinRequest;

/** Sees each parsed response, with the request that can be run again. */
public interface ResponseInterceptor {
    void intercept(ApiResponse response, CallalinRequest request) throws Exception;
}
