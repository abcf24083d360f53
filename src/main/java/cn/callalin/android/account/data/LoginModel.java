package cn.callalin.android.account.data;

import cn.callalin.android.account.api.data.CheckType;

/**
 * Opens the password login screen.
 */
public class LoginModel extends AccountBaseModel {
    private CheckType checkType;
    private String from;

    public LoginModel(CheckType checkType, String from) {
        this.checkType = checkType;
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    @Override
    public LoginModel setSkipAuthRealName(boolean skipAuthRealName) {
        super.setSkipAuthRealName(skipAuthRealName);
        return this;
    }
}
