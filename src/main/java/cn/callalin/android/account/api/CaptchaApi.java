/*
 * Sends a user's answer to a popup captcha and returns the captcha token from the reply. The URL
 * it posts to comes from the captcha response itself rather than a fixed path, so the server picks
 * the verify endpoint.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CommonResponse;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

public class CaptchaApi extends AuthApi {

    public String verifyCaptcha(PopupCaptchaResponse captcha, String code) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("captchaId", captcha.getCaptchaId()));
        params.add(new HttpParam("captchaCode", code));
        return postMultipart(captcha.getVerifyUrl(), params).getData(CommonResponse.class).getCaptchaToken();
    }
}
