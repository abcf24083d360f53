/*
 * Prefixes request URLs before sending: any URL not already under /api/ gets /api/open/v2
 * prepended, so /user/info becomes /api/open/v2/user/info.
 */
package cn.callalin.android.account.api.interceptor;

import cn.callalin.android.core.api.request.ApiRequest;
import cn.callalin.android.core.api.request.interceptor.RequestInterceptor;

public class PathPrefixInterceptor implements RequestInterceptor {

    @Override
    public void intercept(ApiRequest request) throws Exception {
        if (!request.getUrl().startsWith("/api/")) {
            request.setUrl("/api/open/v2" + request.getUrl());
        }
    }

}
