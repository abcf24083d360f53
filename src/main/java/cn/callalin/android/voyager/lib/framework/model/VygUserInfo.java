/*
 * Serializable user profile with avatar, nickname, description, follow and content counts, and a
 * nav bar of feed items. Two fastjson-excluded helpers derive gender and user identity.
 */
package cn.callalin.android.voyager.lib.framework.model;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class VygUserInfo implements Serializable {
    public String avatar;
    public String description;
    /**
     * 关注数
     */
    public int flwCnt;
    /**
     * 粉丝数
     */
    public int flwrCnt;
    public boolean followed;
    /**
     * 性别（0为男）
     */
    public int gender;

    /**
     * Gender 0 counts as male, so an unset gender also reads as male.
     */
    @JSONField(serialize = false)
    public boolean isMale() {
        return this.gender == 0;
    }

    public int mCnt;
    public List<FeedItem> navBar;

    public String nickName;
    public int pCnt;
    public int rCnt;
    public String tag;
    public String uid;
    public String wxToken;

    /**
     * Matches when this uid is non-empty and equals the other's uid, or else when this wxToken is
     * non-empty and equals the other's. A null info gives false, and a user whose uid and wxToken
     * are both empty never matches.
     */
    @JSONField(serialize = false)
    public boolean isSameUser(VygUserInfo info) {
        return info != null && (StringUtils.isNotEmpty(this.uid) && this.uid.equals(info.uid) || StringUtils.isNotEmpty(this.wxToken) && this.wxToken.equals(info.wxToken));
    }
}
