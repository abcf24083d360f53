/*
 * Links a third-party account to the current user in two calls. checkThirdPartyBind posts the
 * profile fields from a ThirdLoginRequest and returns the raw ApiResponse for the caller to read.
 * bindThirdParty posts a token and returns the updated user info.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.ThirdLoginPlatform;
import cn.callalin.android.account.api.data.ThirdLoginRequest;
import cn.callalin.android.account.api.data.UpdateUserInfo;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyBindApi extends AuthApi {

    public ApiResponse checkThirdPartyBind(ThirdLoginRequest request)
            throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("thirdParty", request.getThirdParty()));
        params.add(new HttpParam("openId", request.getOpenId()));
        params.add(new HttpParam("unionId", request.getUnionId()));
        params.add(new HttpParam("avatar", request.getAvatar()));
        params.add(new HttpParam("gender", request.getGender()));
        params.add(new HttpParam("nickname", request.getNickname()));
        params.add(new HttpParam("description", request.getDescription()));
        params.add(new HttpParam("homePage", request.getHomePage()));
        // Every profile field is added whatever its value; there is no empty check on any of them.
        params.add(new HttpParam("birthday", request.getBirthday()));
        // 加入 appId
        if (ThirdLoginPlatform.WECHAT.thirdPartyValue.equals(request.getThirdParty())) {
            params.add(new HttpParam("appId", AuthUtils.getShareAppKey()));
        }

        return postMultipart("/api/open/v3/third-bind/check-bind.htm", params);
    }

    public UpdateUserInfo bindThirdParty(String responseId) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("token", responseId));
        ApiResponse apiResponse = postMultipart("/api/open/v3/third-bind/bind.htm", params);
        // A null response, or one whose isSuccess is false, yields null instead of data, so
        // callers must handle a null result.
        return apiResponse != null && apiResponse.isSuccess()
                ? apiResponse.getData(UpdateUserInfo.class) : null;
    }
}
