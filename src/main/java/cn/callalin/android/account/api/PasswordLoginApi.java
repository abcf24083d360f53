/*
 * Logs in with a phone number and password: the password is sent encrypted along with a captcha
 * validation value, and the user info is parsed from the reply.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.crypto.CryptoUtils;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PasswordLoginApi extends AuthApi {

    public UserInfoResponse loginWithPassword(String phoneNumber, String password, String from, String neCaptchaValidate) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("phoneNumber", phoneNumber));
        params.add(new HttpParam("password", CryptoUtils.encrypt(password)));
        params.add(new HttpParam("NECaptchaValidate", neCaptchaValidate));
        // from is optional: an empty value leaves the field out, unlike the other fields here,
        // which are added whatever their value.
        if (StringUtils.isNotEmpty(from)) {
            params.add(new HttpParam("from", from));
        }
        return postMultipart("/api/open/v3/login/submit.htm", params).getData(UserInfoResponse.class);
    }
}
