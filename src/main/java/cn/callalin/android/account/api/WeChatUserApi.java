/*
 * Looks up WeChat user data by auth token, posting the token and the share app key. It returns
 * null for an empty token and for a null or failed response.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.account.data.WeChatUserEntity;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WeChatUserApi extends AuthApi {

    public WeChatUserEntity getWeChatUser(String authToken) throws InternalException, ApiException, HttpException {
        WeChatUserEntity weChatUser = null;
        // An empty token returns null at once, and no request is made.
        if (StringUtils.isEmpty(authToken)) {
            return weChatUser;
        }
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("authToken", authToken));
        params.add(new HttpParam("appId", AuthUtils.getShareAppKey()));
        ApiResponse apiResponse = postMultipart("/api/open/v3/weixin-user/get.htm", params);
        // Data is read only when the response exists and reports success; otherwise the null set
        // at the start is returned.
        if (apiResponse != null && apiResponse.isSuccess()) {
            weChatUser = apiResponse.getData(WeChatUserEntity.class);
        }
        return weChatUser;
    }
}
