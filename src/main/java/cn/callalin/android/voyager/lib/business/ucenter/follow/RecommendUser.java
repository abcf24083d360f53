/*
 * A FeedSection that adds one nullable list of VygUserInfo users, set and read through plain
 * accessors.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow;

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RecommendUser extends FeedSection {
    @Nullable
    private List<VygUserInfo> users;

    @Nullable
    public final List<VygUserInfo> getUsers() {
        return this.users;
    }

    /**
     * Null is accepted and handed back unchanged by getUsers.
     */
    public final void setUsers(@Nullable List<VygUserInfo> list) {
        this.users = list;
    }
}
