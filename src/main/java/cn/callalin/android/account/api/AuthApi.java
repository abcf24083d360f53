/*
 * Shared base for the account endpoints: every subclass inherits this client, so each request it
 * sends has a path prefix added by one interceptor and its response checked for a popup captcha by
 * another. The host is picked by debug mode, and when a user is signed in, that user's auth token
 * and a fixed auth version go along as headers.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.interceptor.PathPrefixInterceptor;
import cn.callalin.android.account.api.interceptor.PopupCaptchaInterceptor;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.CallalinConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class AuthApi extends BaseApiClient {
    public static String baseUrl = "https://auth.example";
    public static String testBaseUrl = "http://auth.ttt.example";

    public AuthApi() {
        addRequestInterceptor(new PathPrefixInterceptor());
        addResponseInterceptor(new PopupCaptchaInterceptor());
    }

    @Override
    protected String getAppKey() {
        return "<SIGN_KEY>";
    }

    public ApiResponse createRequest(String path) throws InternalException, ApiException, HttpException {
        return get(path);
    }

    @Override
    protected String getApiHost() {
        // Debug builds use testBaseUrl and other builds use baseUrl; both fields are public,
        // static and not final, so changing one affects every client instance.
        return CallalinConfig.isDebuggable() ? testBaseUrl : baseUrl;
    }

    @Override
    protected Map<String, String> getHeaders() {
        AuthUser user = AccountManager.getInstance().getUser();
        if (user == null) {
            // With no signed-in user no header map is built at all, so calls made before sign-in
            // carry no authToken or _authVersion header.
            return null;
        }

        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("authToken", user.getAuthToken());
        headers.put("_authVersion", "1.4");
        return headers;
    }
}
