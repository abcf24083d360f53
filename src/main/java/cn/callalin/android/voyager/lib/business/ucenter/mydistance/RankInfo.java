/*
 * Serializable rank entry that DistanceModel holds as rankInfo. The rank is kept as a String, not
 * a number. navTitle and navProtocol are stored side by side, with nothing tying them together,
 * and each of the three fields may be null on its own.
 */
package cn.callalin.android.voyager.lib.business.ucenter.mydistance;

import java.io.Serializable;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class RankInfo implements Serializable {
    @Nullable
    private String rank;

    @Nullable
    private String navTitle;

    @Nullable
    private String navProtocol;

    @Nullable
    public final String getRank() {
        return this.rank;
    }

    public final void setRank(@Nullable String rank) {
        this.rank = rank;
    }

    @Nullable
    public final String getNavTitle() {
        return this.navTitle;
    }

    public final void setNavTitle(@Nullable String navTitle) {
        this.navTitle = navTitle;
    }

    @Nullable
    public final String getNavProtocol() {
        return this.navProtocol;
    }

    public final void setNavProtocol(@Nullable String navProtocol) {
        this.navProtocol = navProtocol;
    }
}
