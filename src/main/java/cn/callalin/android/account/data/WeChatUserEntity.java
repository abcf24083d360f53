package cn.callalin.android.account.data;

import java.io.Serializable;

/**
 * The WeChat profile bound to an account, as the server returns it.
 */
public class WeChatUserEntity implements Serializable {
    private String callalinId;
    private String nickname;
    private String avatar;

    public String getCallalinId() {
        return callalinId;
    }

    public void setCallalinId(String callalinId) {
        this.callalinId = callalinId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
