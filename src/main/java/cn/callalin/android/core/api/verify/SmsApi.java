package cn.callalin.android.core.api.verify;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

/** Sends the logged-in user an SMS code, and checks the code typed back. */
class SmsApi extends VerifyApi {

    SmsCheckInfo getCheckInfo() throws ApiException, HttpException, InternalException {
        return getObject("/api/open/verify/sms/send.htm", SmsCheckInfo.class);
    }

    void verify(String smsId, String code) throws ApiException, HttpException, InternalException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("smsId", smsId));
        params.add(new HttpParam("smsCode", code));
        postMultipart("/api/open/verify/sms/check.htm", params);
    }
}
