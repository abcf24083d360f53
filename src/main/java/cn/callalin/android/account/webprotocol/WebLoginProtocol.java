/*
 * Exposes the JavaScript bridge route "/user/onLoginSuccess" through a single eagerly created
 * instance. A page passes the user as a JSON string under "authUser", which is parsed into
 * UserInfoResponse and stored through AccountManager. Nothing is registered until
 * registerLoginSuccess is called.
 */
package cn.callalin.android.account.webprotocol;

import android.support.annotation.RestrictTo;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.webview.core.JsBridge;
import cn.callalin.android.core.webview.core.ThirdJsBridgeManager;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class WebLoginProtocol {

    private static WebLoginProtocol instance = new WebLoginProtocol();

    private WebLoginProtocol() {

    }

    public static WebLoginProtocol getInstance() {
        return instance;
    }

    public void registerLoginSuccess() {
        ThirdJsBridgeManager.getInstance().registerBridge("/user/onLoginSuccess", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                String userInfo = params.get("authUser");
                // An empty or absent value and a parse or update failure all answer with error
                // code -1, so the page cannot tell them apart.
                if (StringUtils.isEmpty(userInfo)) {
                    return JsBridge.buildErrorResponse("", -1);
                }

                try {
                    UserInfoResponse userInfoResponse = JSONObject.parseObject(userInfo, UserInfoResponse.class);
                    AccountManager.getInstance().updateUserInfo(userInfoResponse);
                    // Success is returned only after updateUserInfo completes without throwing.
                    return JsBridge.buildSuccessResponse(null, "");
                } catch (Exception e) {
                    LogUtils.info("WebProtocolManager", "web login register loinsuccess params is error");
                    return JsBridge.buildErrorResponse("", -1);
                }
            }
        });
    }

}
