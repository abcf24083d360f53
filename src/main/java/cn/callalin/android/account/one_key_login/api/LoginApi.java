/*
 * Exchanges carrier one-key login credentials for a UserInfoResponse through multipart POSTs to
 * two server endpoints, using AuthApi's postMultipart.
 */
package cn.callalin.android.account.one_key_login.api;

import cn.callalin.android.account.api.AuthApi;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

public class LoginApi extends AuthApi {

    // 中国移动一键登录
    public UserInfoResponse loginChinaMobile(String token) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("token", token));
        // The parsed data is returned straight from the response; exceptions from the request
        // propagate to the caller, and OneKeyLoginPresenter turns them into an SMS fallback.
        ApiResponse response = postMultipart("/api/open/v3/china-mobile-login/login.htm", params);
        return response.getData(UserInfoResponse.class);
    }

    // 中国电信一键登录
    public UserInfoResponse loginChinaTelecom(String accessCode, String authCode) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("accessCode", accessCode));
        params.add(new HttpParam("authCode", authCode));
        ApiResponse response = postMultipart("/api/open/v3/china-telecom-login/login2.htm", params);
        // A null or unsuccessful response yields null instead of data, so callers must check for
        // null.
        return response != null && response.isSuccess() ? response.getData(UserInfoResponse.class) : null;
    }
}
