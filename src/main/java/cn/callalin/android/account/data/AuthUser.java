package cn.callalin.android.account.data;

import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.UpdateUserInfo;

import java.io.Serializable;

/**
 * The logged-in user: the session (token, expiry, how long a login lasts), the account state and,
 * from UpdateUserInfo, the profile.
 */
public class AuthUser extends UpdateUserInfo implements Serializable {

    private String authToken;
    private long expiredTime;
    private long validDuration;
    private String callalinId;
    private String largeAvatar;
    private String homePage;
    private String phone;
    private long createTime;
    private boolean passwordSet;
    private boolean certified;
    private CheckType checkType;
    private boolean needBindThird;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getValidDuration() {
        return validDuration;
    }

    public void setValidDuration(long validDuration) {
        this.validDuration = validDuration;
    }

    public String getCallalinId() {
        return callalinId;
    }

    public void setCallalinId(String callalinId) {
        this.callalinId = callalinId;
    }

    public String getLargeAvatar() {
        return largeAvatar;
    }

    public void setLargeAvatar(String largeAvatar) {
        this.largeAvatar = largeAvatar;
    }

    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isPasswordSet() {
        return passwordSet;
    }

    public void setPasswordSet(boolean passwordSet) {
        this.passwordSet = passwordSet;
    }

    public boolean isCertified() {
        return certified;
    }

    public void setCertified(boolean certified) {
        this.certified = certified;
    }

    public CheckType getCheckType() {
        return checkType;
    }

    public void setCheckType(CheckType checkType) {
        this.checkType = checkType;
    }


    public boolean isNeedBindThird() {
        return needBindThird;
    }

    public void setNeedBindThird(boolean needBindThird) {
        this.needBindThird = needBindThird;
    }
}
