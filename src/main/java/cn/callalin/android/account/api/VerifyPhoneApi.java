/*
 * Verifies the user's current phone in two calls. checkVerifyPhone sends only a fixed version
 * field and returns a CheckSmsResponse. submitVerifyPhone posts the sms id and code and discards
 * the reply.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

public class VerifyPhoneApi extends AuthApi {

    public CheckSmsResponse checkVerifyPhone() throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        // No phone number is sent; the request carries only version 1.1, plus the base class
        // headers when a user is signed in.
        params.add(new HttpParam("version", "1.1"));
        return postMultipart("/verify-phone/check.htm", params).getData(CheckSmsResponse.class);
    }

    public void submitVerifyPhone(String sid, String smsCode) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("smsId", sid));
        params.add(new HttpParam("smsCode", smsCode));
        postMultipart("/verify-phone/submit.htm", params);
    }
}
