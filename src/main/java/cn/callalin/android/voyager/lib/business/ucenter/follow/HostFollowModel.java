/*
 * A Serializable holder that pairs an optional RecommendUser section with an optional list of
 * VygUserInfo entries. Both are plain nullable properties with no validation.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow;

import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class HostFollowModel implements Serializable {
    @Nullable
    private RecommendUser recommendUsers;

    @Nullable
    private List<VygUserInfo> itemList;

    @Nullable
    public final RecommendUser getRecommendUsers() {
        return this.recommendUsers;
    }

    public final void setRecommendUsers(@Nullable RecommendUser recommendUser) {
        this.recommendUsers = recommendUser;
    }

    @Nullable
    public final List<VygUserInfo> getItemList() {
        return this.itemList;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show through
     * getItemList.
     */
    public final void setItemList(@Nullable List<VygUserInfo> list) {
        this.itemList = list;
    }
}
