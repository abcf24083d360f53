/*
 * Serializable route record. It holds server data (track statistics, start and end points, author,
 * source route, points) together with local-only state for upload, download and recording.
 * Identity rests on the pair rid and localId, so a route known only locally differs from its
 * uploaded copy until both ids match. updateLocalRoute carries local state between copies, clone
 * makes a shallow copy, and getShowTime formats the duration for display.
 */
package cn.callalin.android.voyager.lib.framework.model;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;
import cn.callalin.android.voyager.lib.util.DateUtils;

import java.io.Serializable;
import java.util.List;

public class VygRoute implements Serializable, Cloneable {
    public long accClimb;
    public long accDescend;
    public double avgAlt;
    public float avgSpeed;
    public String commentaryLink;
    public String cover;
    public long createTime;
    public long distance;
    public long duration;

    public String startCity;
    public String endCity;
    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;
    public long endTime;

    public long gpsCount;
    public boolean isCurrentDevice;
    public long rid;
    public long localId;
    public boolean localHighVersion;
    public SiteGroup siteGroup;
    public boolean open;
    public int pauseCount;
    public String routeInfo;
    public VygRouteExtraInfo extraInfo;
    public long recordTime;
    public int routeVersion;
    public boolean selection;
    public int siteCount;
    public VygUserInfo user;
    public int sourceType;
    public VygSourceRoute sourceRoute;
    public long startTime;
    public long stopTime;
    public long moveTime;
    public long updateTime;
    public int type;
    public String title;
    public String routeTrace;
    public boolean liked;
    public long clientUpdateTime;
    public List<TrackModel.TrackItemModel> trackItemModelList;
    public long sourceRid;

    public long pointCount;

    public long speed0Duration;

    public List<VygPoint> points;

    public double maxAlt;

    public float maxSpeed;

    public double minAlt;

    public TaskStatus downloadStatus = TaskStatus.DEFAULT;

    public int downloadTileLevel = 0;
    public boolean downloadMedia = false;
    public TaskStatus uploadStatus = TaskStatus.DEFAULT;
    public boolean isTrace;
    public long traceTime;
    public boolean isInContinue;
    public boolean isInRecord;
    public boolean reversed = false;

    /**
     * Values for sourceType. The TYPE_ constants are values for type, and the ROUTE_VERSION_
     * constants are values for routeVersion.
     */
    public static final int SOURCE_TYPE_RECORD = 1;
    public static final int SOURCE_TYPE_IMPORT = 2;
    public static final int SOURCE_TYPE_CLIP = 3;
    public static final int SOURCE_TYPE_MERGE = 4;
    public static final int TYPE_RECORD = 1;
    public static final int TYPE_PLAN = 2;
    public static final int TYPE_HAND = 3;
    public static final int ROUTE_VERSION_0 = 0;
    public static final int ROUTE_VERSION_1 = 1;

    /**
     * Shallow copy through Object.clone: primitives are copied, but points, user, extraInfo,
     * siteGroup and the other references are shared with the original. Mutating the points list
     * through either copy therefore changes both. Returns null only if cloning throws.
     */
    @Override
    public VygRoute clone() {
        VygRoute route = null;
        try {
            route = (VygRoute) super.clone();

            return route;
        } catch (CloneNotSupportedException exception) {
            LogUtils.error("VygRoute", exception.toString());
            return null;
        }
    }

    /**
     * Two routes are equal only when both rid and localId match. A route with rid 0 and localId 5
     * does not equal one with rid 12 and localId 5.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof VygRoute)) {
            return false;
        }
        if (((VygRoute) object).rid == rid && ((VygRoute) object).localId == localId) {
            return true;
        }
        return false;
    }

    /**
     * Folds each 64-bit id to 32 bits by XOR-ing its halves, then combines the two with 31,
     * consistent with equals. For rid 1 and localId 2 the result is 31*1+2 = 33.
     */
    @Override
    public int hashCode() {
        int result = (int) (rid ^ (rid >>> 32));
        return 31 * result + (int) (localId ^ (localId >>> 32));
    }

    /**
     * Copies thirteen local-state fields from src into dest, including createTime and liked.
     * Server fields such as title, distance and points keep dest's values.
     */
    public static void updateLocalRoute(VygRoute src, VygRoute dest) {
        dest.localId = src.localId;
        dest.uploadStatus = src.uploadStatus;
        dest.downloadMedia = src.downloadMedia;
        dest.downloadTileLevel = src.downloadTileLevel;
        dest.downloadStatus = src.downloadStatus;
        dest.isTrace = src.isTrace;
        dest.traceTime = src.traceTime;
        dest.createTime = src.createTime;
        dest.isInContinue = src.isInContinue;
        dest.isInRecord = src.isInRecord;
        dest.localHighVersion = src.localHighVersion;
        dest.liked = src.liked;
        dest.isCurrentDevice = src.isCurrentDevice;
    }

    /**
     * Leaves user unchanged when logged out or when no current user is loaded. Otherwise it
     * replaces user with the current account's id, avatar and nickname.
     */
    public void setUser() {
        if (!AccountHelper.isLoggedIn()) {
            return;
        }
        if (AccountHelper.getCurrentUser() != null) {
            this.user = new VygUserInfo();

            user.uid = AccountHelper.getCurrentCallalinId();
            user.avatar = AccountHelper.getCurrentUser().getAvatar();
            user.nickName = AccountHelper.getCurrentUser().getNickname();
        }
    }

    /**
     * Prefers recordTime, then duration, and formats whichever is positive with
     * DateUtils.formatDurationHms. When both are 0 or negative it returns a fixed placeholder
     * string.
     */
    public String getShowTime() {
        return recordTime > 0 ? DateUtils.formatDurationHms(recordTime) : duration > 0 ? DateUtils.formatDurationHms(duration) : "\u4e00\u4e00";
    }
}
