/*
 * Holds the user details that ShareDataListener.onShareData delivers: name, avatar URL, city,
 * signature, gender and phone. Each setter returns this, so an instance can be filled in one
 * chained expression.
 */
package cn.callalin.android.share.callalin_share_sdk.data;

import cn.callalin.android.account.api.data.Gender;

/**
 * 分享的用户信息
 */
public class ShareUserInfo {

    /**
     * Every field starts null and stays null until its setter is called.
     */
    private String name;
    private String avatarUrl;
    private String city;
    private String signature;
    /**
     * Uses the account module's Gender type rather than a plain string.
     */
    private Gender gender;
    private String phone;

    public String getName() {
        return name;
    }

    public ShareUserInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public ShareUserInfo setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public ShareUserInfo setCity(String city) {
        this.city = city;
        return this;
    }

    public String getSignature() {
        return signature;
    }

    public ShareUserInfo setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public Gender getGender() {
        return gender;
    }

    public ShareUserInfo setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public ShareUserInfo setPhone(String phone) {
        this.phone = phone;
        return this;
    }
}
