/*
 * Changes the signed-in user's phone number along one of two routes, chosen by an int type. On
 * route 0, checkCertifiedForPhone posts a name and card number and returns a session id. On the
 * other route, checkOldPhone and getNewPhoneSessionId work through the old phone, and the latter
 * returns a session id. On either route, checkChangePhone posts a sessionId with the new number,
 * and submitChangePhone confirms the code and returns the phone number from the reply.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.CommonResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

public class ChangePhoneApi extends AuthApi {

    public CheckSmsResponse checkChangePhone(String phoneNumber, String sid, CheckType checkType, String captchaId, String captchaCode, int type) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("phoneNumber", phoneNumber));
        params.add(new HttpParam("sessionId", sid));
        // Same optional handling as elsewhere: a null checkType omits the field entirely.
        if (checkType != null) {
            params.add(new HttpParam("checkType", checkType.name()));
        }
        params.add(new HttpParam("captchaId", captchaId));
        params.add(new HttpParam("captchaCode", captchaCode));
        String path;
        // Only exactly 0 selects the certified route; any other value, such as 1 or -1, falls
        // through to the check-new path.
        if (0 == type) {
            path = "/api/open/v3/change-phone-by-certified/check.htm";
        } else {
            path = "/api/open/v3/change-phone/check-new.htm";
        }
        return postMultipart(path, params).getData(CheckSmsResponse.class);
    }

    public String submitChangePhone(String smsId, String smsCode, int type) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        // The smsId argument is sent under the sessionId key here, not under smsId as in
        // getNewPhoneSessionId.
        params.add(new HttpParam("sessionId", smsId));
        params.add(new HttpParam("smsCode", smsCode));
        String path;
        // The type value must match the one given to checkChangePhone, since the same test picks
        // the matching submit path.
        if (0 == type) {
            path = "/api/open/v3/change-phone-by-certified/submit.htm";
        } else {
            path = "/api/open/v3/change-phone/submit.htm";
        }
        return postMultipart(path, params).getData(CommonResponse.class).getPhoneNumber();
    }

    // 实名认证
    public String checkCertifiedForPhone(String name, String cardNo) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("name", name));
        params.add(new HttpParam("cardNo", cardNo));
        return postMultipart("/api/open/v3/change-phone-by-certified/check-certified.htm", params).getData(CommonResponse.class).getSessionId();
    }

    /**
     * 修改手机号中检查旧手机
     */
    public CheckSmsResponse checkOldPhone(CheckType checkType, String captchaId, String captchaCode) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        // The old-phone check sends no phone number, only the optional checkType and the captcha
        // answer.
        if (checkType != null) {
            params.add(new HttpParam("checkType", checkType.name()));
        }
        params.add(new HttpParam("captchaId", captchaId));
        params.add(new HttpParam("captchaCode", captchaCode));

        return postMultipart("/api/open/v3/change-phone/check-old.htm", params).getData(CheckSmsResponse.class);
    }

    public String getNewPhoneSessionId(String smsId, String smsCode) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("smsId", smsId));
        params.add(new HttpParam("smsCode", smsCode));

        // The session id is read from a CommonResponse in the reply, the same field that
        // checkCertifiedForPhone returns.
        return postMultipart("/api/open/v3/change-phone/get-sms-token.htm", params).getData(CommonResponse.class).getSessionId();
    }
}
