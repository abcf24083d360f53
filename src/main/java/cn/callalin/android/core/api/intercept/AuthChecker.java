/*
 * Checks the error code of each response passed in and, on 403 outside a debuggable build, calls
 * logout on the AccountManager singleton. The response is never modified and nothing is thrown.
 */
package cn.callalin.android.core.api.intercept;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.request.CallalinRequest;
import cn.callalin.android.core.api.request.interceptor.ResponseInterceptor;
import cn.callalin.android.core.config.CallalinConfig;

/**
 * 接口返回 403 且非调试模式时，直接退出登录，让用户重新登录
 */
public class AuthChecker implements ResponseInterceptor {

    @Override
    public void intercept(ApiResponse response, CallalinRequest request) throws Exception {
        if (response.getErrorCode() == 403
                && !CallalinConfig.isDebuggable()) {
            AccountManager accountManager = AccountManager.getInstance();
            accountManager.logout();
        }
    }
}
