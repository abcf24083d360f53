/*
 * Binds a third-party identity to a phone number in two steps. checkBind or checkBindWithVoice
 * posts the identity and phone number to the check endpoint and returns a CheckSmsResponse.
 * submitBindSms then posts an sms id and the code the user received, and returns user info. The
 * two check methods send the same fields to the same path; the voice variant only adds a voiceCode
 * field.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

public class BindApi extends AuthApi {

    public CheckSmsResponse checkBind(String openId, String unionId, String thirdPartyKey, String phoneNumber, CheckType checkType) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("openId", openId));
        params.add(new HttpParam("unionId", unionId));
        params.add(new HttpParam("phoneNumber", phoneNumber));
        params.add(new HttpParam("thirdParty", thirdPartyKey));
        // checkType is optional: when it is null the field is left out rather than sent empty, and
        // when present the enum constant's name is the value sent.
        if (checkType != null) {
            params.add(new HttpParam("checkType", checkType.name()));
        }
        return postMultipart("/bind/check.htm", params).getData(CheckSmsResponse.class);
    }

    public CheckSmsResponse checkBindWithVoice(String openId, String unionId, String thirdPartyKey, String phoneNumber, CheckType checkType) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("openId", openId));
        params.add(new HttpParam("unionId", unionId));
        params.add(new HttpParam("phoneNumber", phoneNumber));
        params.add(new HttpParam("thirdParty", thirdPartyKey));
        if (checkType != null) {
            params.add(new HttpParam("checkType", checkType.name()));
        }
        // Boolean.TRUE.toString() gives the string "true"; this one extra field is all that
        // separates this request from checkBind.
        params.add(new HttpParam("voiceCode", Boolean.TRUE.toString()));
        return postMultipart("/bind/check.htm", params).getData(CheckSmsResponse.class);
    }

    public UserInfoResponse submitBindSms(String smsId, String smsCode) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("smsId", smsId));
        params.add(new HttpParam("smsCode", smsCode));
        // Only the sms id and code are sent here; none of the identity or phone fields from the
        // check step are repeated.
        return postMultipart("/bind/submit.htm", params).getData(UserInfoResponse.class);
    }
}
