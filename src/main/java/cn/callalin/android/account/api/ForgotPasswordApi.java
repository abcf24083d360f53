/*
 * Resets a forgotten password through a fixed chain of calls. checkForgotPassword sends the phone
 * number and captcha answer and returns an sms check response, and resendForgotSms asks again
 * using the same sms id. verifyForgotSms trades the sms id and code for an sms token.
 * submitForgotPassword then sends the new password with the sms id and that token, and gets user
 * info back.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CommonResponse;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.crypto.CryptoUtils;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

public class ForgotPasswordApi extends AuthApi {

    public CheckSmsResponse checkForgotPassword(String phoneNumber, String captchaId, String captchaCode) throws InternalException,
            ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("phoneNumber", phoneNumber));
        params.add(new HttpParam("captchaId", captchaId));
        params.add(new HttpParam("captchaCode", captchaCode));
        return postMultipart("/forgot-password/check.htm", params).getData(CheckSmsResponse.class);
    }

    public CheckSmsResponse resendForgotSms(String sid) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("smsId", sid));
        return postMultipart("/forgot-password/resend-sms.htm", params).getData(CheckSmsResponse.class);
    }

    public String verifyForgotSms(String sid, String code) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("smsId", sid));
        params.add(new HttpParam("smsCode", code));
        // The code itself is not sent again at submit; only this token, paired with the same sms
        // id, carries the proof of the sms step.
        return postMultipart("/forgot-password/verify-sms.htm", params).getData(CommonResponse.class).getSmsToken();
    }

    public UserInfoResponse submitForgotPassword(String password, String sid, String smsToken) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        // The password goes through CryptoUtils.encrypt before it enters the params, so the plain
        // text is not placed in this request.
        params.add(new HttpParam("password", CryptoUtils.encrypt(password)));
        params.add(new HttpParam("smsId", sid));
        params.add(new HttpParam("smsToken", smsToken));
        return postMultipart("/forgot-password/submit.htm", params).getData(UserInfoResponse.class);
    }
}
