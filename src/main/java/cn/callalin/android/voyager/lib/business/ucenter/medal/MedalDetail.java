/*
 * Serializable bundle describing one medal: its icon, name and id, plus the challenge, a
 * Challenger and a TopicItem tied to it. MedalApi builds it from both the detail and the
 * notification endpoints. Every field except medalId may be null, and medalId is 0 until set, so
 * readers must check each nested object before use.
 */
package cn.callalin.android.voyager.lib.business.ucenter.medal;

import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem;

import java.io.Serializable;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class MedalDetail implements Serializable {
    @Nullable
    private String icon;
    @Nullable
    private String name;
    private long medalId;
    /**
     * Exposed through getMissionInfo and setMissionInfo; the ChallengeInfo inside has its own
     * mission id, separate from medalId.
     */
    @Nullable
    private ChallengeInfo missionInfo;
    @Nullable
    private Challenger challenger;
    @Nullable
    private TopicItem topic;

    @Nullable
    public final String getIcon() {
        return this.icon;
    }

    public final void setIcon(@Nullable String icon) {
        this.icon = icon;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    public final long getMedalId() {
        return this.medalId;
    }

    public final void setMedalId(long medalId) {
        this.medalId = medalId;
    }

    @Nullable
    public final ChallengeInfo getMissionInfo() {
        return this.missionInfo;
    }

    public final void setMissionInfo(@Nullable ChallengeInfo challengeInfo) {
        this.missionInfo = challengeInfo;
    }

    @Nullable
    public final Challenger getChallenger() {
        return this.challenger;
    }

    public final void setChallenger(@Nullable Challenger challenger) {
        this.challenger = challenger;
    }

    @Nullable
    public final TopicItem getTopic() {
        return this.topic;
    }

    public final void setTopic(@Nullable TopicItem topicItem) {
        this.topic = topicItem;
    }
}
