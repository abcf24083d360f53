/*
 * Throws ApiException when the response is null or not successful, passing the possibly null
 * response into the exception; successful responses pass without change.
 */
package cn.callalin.android.core.api.intercept;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.request.CallalinRequest;
import cn.callalin.android.core.api.request.interceptor.ResponseInterceptor;

/**
 * API 调用成功校验拦截器
 */
public class SuccessChecker implements ResponseInterceptor {

    @Override
    public void intercept(ApiResponse response, CallalinRequest request) throws Exception {
        if (response == null || !response.isSuccess()) {
            throw new ApiException(response);
        }
    }

}
