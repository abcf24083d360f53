package cn.callalin.android.account.api.data;

/**
 * A captcha that the server asks the app to pop up, with the title to show and the address that
 * checks the typed code.
 */
public class PopupCaptchaResponse extends CaptchaResponse {
    private String title;
    private String verifyUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVerifyUrl() {
        return verifyUrl;
    }

    public void setVerifyUrl(String verifyUrl) {
        this.verifyUrl = verifyUrl;
    }
}
