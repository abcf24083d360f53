package cn.callalin.android.account.data;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.io.Serializable;

/**
 * What every login flow carries from screen to screen: whether to skip real-name certification
 * afterwards, and extra data that the login broadcast hands back to the caller.
 */
public class AccountBaseModel implements BaseModel, Serializable {
    private boolean skipAuthRealName;
    private String extraData;

    public boolean isSkipAuthRealName() {
        return skipAuthRealName;
    }

    public AccountBaseModel setSkipAuthRealName(boolean skipAuthRealName) {
        this.skipAuthRealName = skipAuthRealName;
        return this;
    }

    public String getExtraData() {
        return extraData;
    }

    public AccountBaseModel setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }
}
