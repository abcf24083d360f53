/*
 * Logs a user in by sms code. requestLoginCaptcha fetches a popup captcha with a GET.
 * checkLoginSms, or its voice variant, sends the phone number with the captcha answer and returns
 * a CheckSmsResponse. loginWithSms sends the sms id, code and phone number and returns user info.
 * setPasswordBySms posts an encrypted password with an sms id and token to a separate path under
 * the same login-sms prefix.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.crypto.CryptoUtils;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信登录
 */
public class SmsLoginApi extends AuthApi {

    /**
     * 请求登录验证码
     *
     * @return 验证码
     */
    public PopupCaptchaResponse requestLoginCaptcha() throws InternalException, ApiException, HttpException {
        // A GET with no params; getData maps the body onto PopupCaptchaResponse.
        ApiResponse apiResponse = get("/api/open/v3/login-sms/request-captcha.htm");
        return apiResponse.getData(PopupCaptchaResponse.class);
    }

    public CheckSmsResponse checkLoginSms(String phoneNumber, String captchaId, String captchaCode, boolean useNECaptcha) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("phoneNumber", phoneNumber));
        params.add(new HttpParam("captchaId", captchaId));
        params.add(new HttpParam("captchaCode", captchaCode));
        // String.valueOf turns the flag into "true" or "false", so skipCaptcha is sent in both
        // cases and never left out.
        params.add(new HttpParam("skipCaptcha", String.valueOf(useNECaptcha)));
        return postMultipart("/api/open/v3/login-sms/check.htm", params).getData(CheckSmsResponse.class);
    }

    public CheckSmsResponse checkLoginSmsVoice(String phoneNumber, String captchaId, String captchaCode, boolean useNECaptcha) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("phoneNumber", phoneNumber));
        params.add(new HttpParam("captchaId", captchaId));
        params.add(new HttpParam("captchaCode", captchaCode));
        params.add(new HttpParam("skipCaptcha", String.valueOf(useNECaptcha)));
        // Apart from this added voiceCode of "true", the request is identical to checkLoginSms and
        // goes to the same path.
        params.add(new HttpParam("voiceCode", Boolean.TRUE.toString()));
        return postMultipart("/api/open/v3/login-sms/check.htm", params).getData(CheckSmsResponse.class);
    }

    public UserInfoResponse loginWithSms(String sid, String smsCode, String phoneNumber) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("smsId", sid));
        params.add(new HttpParam("smsCode", smsCode));
        // Unlike the bind submit, the phone number is sent again alongside the sms id and code.
        params.add(new HttpParam("phoneNumber", phoneNumber));
        return postMultipart("/api/open/v3/login-sms/login.htm", params).getData(UserInfoResponse.class);
    }

    public void setPasswordBySms(String password, String sid, String smsToken) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        // The password is encrypted the same way as in the other password calls before it is
        // added.
        params.add(new HttpParam("password", CryptoUtils.encrypt(password)));
        params.add(new HttpParam("smsId", sid));
        params.add(new HttpParam("smsToken", smsToken));
        postMultipart("/api/open/v3/login-sms/set-password.htm", params);
    }
}
