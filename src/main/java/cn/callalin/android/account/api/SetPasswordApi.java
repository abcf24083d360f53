/*
 * Sets a password through an sms check in three calls. checkSetPhone starts with the phone number.
 * verifySetPasswordSms swaps the sms id and code for an sms token. submitSetPassword sends the
 * encrypted password with the same sms id and that token.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CommonResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.crypto.CryptoUtils;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

public class SetPasswordApi extends AuthApi {

    public CheckSmsResponse checkSetPhone(String phoneNumber) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("phoneNumber", phoneNumber));
        return postMultipart("/set-password/check.htm", params).getData(CheckSmsResponse.class);
    }

    public String verifySetPasswordSms(String sid, String smsCode) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("smsId", sid));
        params.add(new HttpParam("smsCode", smsCode));
        // The token is read from the CommonResponse in the reply; submitSetPassword needs it
        // together with the same sid.
        return postMultipart("/set-password/verify-sms.htm", params).getData(CommonResponse.class).getSmsToken();
    }

    public void submitSetPassword(String password, String sid, String smsToken) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("password", CryptoUtils.encrypt(password)));
        params.add(new HttpParam("smsId", sid));
        params.add(new HttpParam("smsToken", smsToken));
        // Nothing is read from the reply, so this last step returns no token or user data.
        postMultipart("/set-password/submit.htm", params);
    }
}
