package cn.callalin.android.account.data;

import cn.callalin.android.account.api.data.CheckType;

import java.io.Serializable;

/**
 * Opens the SMS login screen: where the login was asked from, an optional phone number to fill in,
 * and whether the image captcha is skipped.
 */
public class LoginSmsModel extends AccountBaseModel {
    private String from;
    private String phoneNumber;
    private CheckType checkType;
    private SkipCaptcha skipCaptcha = new SkipCaptcha();

    public LoginSmsModel(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public LoginSmsModel setCheckType(CheckType checkType) {
        this.checkType = checkType;
        return this;
    }

    public SkipCaptcha getSkipCaptcha() {
        return skipCaptcha;
    }

    @Override
    public LoginSmsModel setSkipAuthRealName(boolean skipAuthRealName) {
        super.setSkipAuthRealName(skipAuthRealName);
        return this;
    }

    @Override
    public LoginSmsModel setExtraData(String extraData) {
        super.setExtraData(extraData);
        return this;
    }

    public static class SkipCaptcha implements Serializable {
        private boolean skipCaptcha;

        public boolean isSkipCaptcha() {
            return skipCaptcha;
        }
    }
}
