package cn.callalin.android.account.one_key_login.model;

import cn.callalin.android.account.data.AccountBaseModel;

/**
 * What the one-key login screen shows: the masked number of this device, the carrier (1 China
 * Mobile, 2 China Unicom, 3 China Telecom, -1 unknown) and which SDK found it.
 */
public class QuickLoginModel extends AccountBaseModel {
    private String securityPhone;
    private int operatorType;
    private boolean fromMobileQuickLogin;

    public QuickLoginModel(String securityPhone, int operatorType, boolean fromMobileQuickLogin) {
        this.securityPhone = securityPhone;
        this.operatorType = operatorType;
        this.fromMobileQuickLogin = fromMobileQuickLogin;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    public boolean isFromMobileQuickLogin() {
        return fromMobileQuickLogin;
    }

    public boolean isMobileNet() {
        return operatorType == 1;
    }
}
