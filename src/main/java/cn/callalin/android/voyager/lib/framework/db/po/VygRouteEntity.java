/*
 * Plain route record in public fields without logic. It carries the route's identity and owner,
 * display settings, movement statistics (speeds, times, distance, start and end coordinates,
 * altitude, climb and descent), difficulty, sync state such as downloadStatus, uploadStatus and
 * clientUpdateTime, strings holding route and trace data, a group of source* fields about another
 * route, and flags for record, continue and trace state.
 */
package cn.callalin.android.voyager.lib.framework.db.po;

import cn.callalin.android.core.db.IdEntity;

public class VygRouteEntity extends IdEntity {

    public boolean localHighVersion;
    public long rid;
    public String title;
    public String uid;
    public String cover;
    public boolean open;
    public boolean anytime;  //不定时查看,默认为false
    public String months;
    public int type;
    public String others;
    public float maxSpeed;
    public float avgSpeed;
    public long moveTime;
    public long traceTime;
    public long startTime;
    public long endTime;
    public long duration;
    public long distance;
    public double startLng;
    public double startLat;
    public double endLng;
    public double endLat;
    public int difficultyLevel;
    public String difficultyContent;  //路线难度描述
    public int routeVersion;
    public long speed0Duration;
    public int pauseCount;
    public long stopTime;
    public long createTime;
    public long updateTime;
    public int downloadStatus;
    public int uploadStatus;
    public String routeInfo;
    public String trackItemInfo;

    public double minAlt;
    public double maxAlt;
    public long accClimb;
    public long accDescend;
    public double avgAlt;
    public boolean liked;

    /**
     * The explicit false matches the Java default, so a fresh instance starts with downloadMedia
     * off.
     */
    public boolean downloadMedia = false;

    public String routeTrace;
    public long gpsCount;

    public long clientUpdateTime;
    public String nickName;
    public String avatar;

    public boolean isCurrentDevice;

    public long recordTime;
    public String sourceTitle;
    public String sourceCover;
    public int sourceType;
    public long sourceStartTime;
    public long sourceEndTime;
    public long sourceRid;
    public String sourceUserNickName;
    public String sourceUserAvatar;
    public String sourceUserUid;
    public long sourceLid;
    public boolean isInContinue;

    public boolean isInRecord;
    public boolean isTrace;
    /**
     * Set explicitly to 0, the same value a Java int field gets by default.
     */
    public int downloadTileLevel = 0;

}
