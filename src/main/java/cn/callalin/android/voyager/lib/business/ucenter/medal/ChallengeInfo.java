/*
 * Serializable holder for a challenge's title, navigation protocol string and mission id.
 * MedalDetail carries one as its missionInfo, so it is filled along with medal responses. Either
 * string may be null, and the mission id stays 0 until set.
 */
package cn.callalin.android.voyager.lib.business.ucenter.medal;

import java.io.Serializable;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class ChallengeInfo implements Serializable {
    @Nullable
    private String title;
    @Nullable
    private String navProtocol;
    private long missionId;

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public final String getNavProtocol() {
        return this.navProtocol;
    }

    public final void setNavProtocol(@Nullable String navProtocol) {
        this.navProtocol = navProtocol;
    }

    public final long getMissionId() {
        return this.missionId;
    }

    public final void setMissionId(long missionId) {
        this.missionId = missionId;
    }
}
