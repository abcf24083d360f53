package cn.callalin.android.account.data;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * Where CaptchaPresenter fetches its image captcha from.
 */
public class CaptchaModel implements BaseModel {
    public String requestUrl;

    public CaptchaModel(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
