/*
 * A serializable pair of an integer rank and a nullable beat string, held by ShareInfoModel in its
 * myRank field.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class MyRank implements Serializable {
    private int rank;
    /**
     * Kept as a string, not a number, and null until set.
     */
    @Nullable
    private String beat;

    public final int getRank() {
        return this.rank;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    @Nullable
    public final String getBeat() {
        return this.beat;
    }

    public final void setBeat(@Nullable String beat) {
        this.beat = beat;
    }
}
