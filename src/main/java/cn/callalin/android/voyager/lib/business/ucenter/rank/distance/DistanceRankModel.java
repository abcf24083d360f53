/*
 * Serializable holder for a distance ranking. It stores the current user's own entry and the list
 * of ranked entries, both nullable and both kept exactly as given.
 */
package cn.callalin.android.voyager.lib.business.ucenter.rank.distance;

import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank;

import java.io.Serializable;
import java.util.List;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class DistanceRankModel implements Serializable {

    @Nullable
    private UserRank userRank;
    @Nullable
    private List<? extends UserRank> itemList;

    @Nullable
    public final UserRank getUserRank(){
        return userRank;
    }

    public final void setUserRank(@Nullable UserRank userRank) {
        this.userRank = userRank;
    }

    @Nullable
    public final List<UserRank> getItemList() {
        // Unchecked cast from the wildcard list. The same list object is returned, so changes made
        // through it also show in the model.
        return (List<UserRank>) itemList;
    }

    public final void setItemList(@Nullable List<? extends UserRank> itemList) {
        this.itemList = itemList;
    }
}
