package cn.callalin.android.core.api.verify;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.verify.geetest.GeetestCheckInfo;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

/** Fetches a Geetest challenge, and sends the answer to be checked. */
class GeetestApi extends VerifyApi {

    GeetestCheckInfo getCheckInfo() throws ApiException, HttpException, InternalException {
        return getObject("/api/open/verify/geetest/challenge.htm", GeetestCheckInfo.class);
    }

    void verify(String requestId, String challenge, String validate, String seccode)
            throws ApiException, HttpException, InternalException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("reqId", requestId));
        params.add(new HttpParam("challenge", challenge));
        params.add(new HttpParam("validate", validate));
        params.add(new HttpParam("seccode", seccode));
        postMultipart("/api/open/verify/geetest/check.htm", params);
    }
}
