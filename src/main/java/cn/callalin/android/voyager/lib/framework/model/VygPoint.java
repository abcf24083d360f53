/*
 * Serializable route point: a text, photo, audio or video marker on a route. It carries server
 * data (ids, media, author, route sign) alongside local-only state such as localId, upload status
 * and list index. updateLocalPoint moves that local state from one copy to another. The
 * fastjson-excluded helpers derive cover images and marker text, and fill in the author from the
 * current account.
 */
package cn.callalin.android.voyager.lib.framework.model;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class VygPoint implements Serializable {
    public double alt;
    public VygUserInfo user;
    public String cityName;
    public long createTime;
    public String description;
    public long duration;
    public String images;
    public boolean isCurrentDevice;
    public double lat;
    public Boolean liked;
    public double lng;
    public String mediaCover;
    public long pid;
    public long rid;

    public VygRoute route;
    public VygRoadCondition routeSign;
    public long routeSignId;
    public long saveTime;
    public String videoUrl;
    public String audioUrl;
    public boolean localHighVersion;
    public long localId;

    public Boolean isAppend = false;
    public float distance = 0;
    public int index = 0;

    /**
     * -1 means no style is chosen; supportStyle accepts only the four TYPE_ codes 0 to 3.
     */
    public int style = -1;

    public TaskStatus uploadStatus = TaskStatus.DEFAULT;
    public List<VygImage> imageList;
    public String localImages;
    public String address;

    /**
     * Codes matched against style by supportStyle.
     */
    public static int TYPE_TEXT = 0;
    public static int TYPE_PIC = 1;
    public static int TYPE_AUDIO = 2;
    public static int TYPE_VIDEO = 3;

    /**
     * Copies nine local or client-side fields from src into dest. Server fields in dest, such as
     * description, media and coordinates, keep their own values.
     */
    public static void updateLocalPoint(VygPoint src, VygPoint dest) {
        dest.localId = src.localId;
        dest.uploadStatus = src.uploadStatus;
        dest.liked = src.liked;
        dest.routeSignId = src.routeSignId;
        dest.saveTime = src.saveTime;
        dest.isAppend = src.isAppend;
        dest.distance = src.distance;
        dest.index = src.index;
        dest.isCurrentDevice = src.isCurrentDevice;
    }

    /**
     * Does nothing when logged out or when no current user is loaded. Otherwise it replaces user
     * with a new record holding the current account's id, avatar and nickname.
     */
    @JSONField(serialize = false)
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
     * Falls back to videoUrl when mediaCover is empty.
     */
    @JSONField(serialize = false)
    public String getVideoCover() {
        return StringUtils.isNotEmpty(mediaCover) ? mediaCover : videoUrl;
    }

    /**
     * Prefers the list image of the first imageList entry. If imageList is empty, the first entry
     * is null, or its list string is empty, mediaCover is returned, which may itself be null.
     */
    @JSONField(serialize = false)
    public String getPhotoCover() {
        String cover = mediaCover;
        if (CollectionUtils.isNotEmpty(imageList)) {
            VygImage image = imageList.get(0);
            if (image != null && StringUtils.isNotEmpty(image.list)) {
                cover = image.list;
            }
        }
        return cover;
    }

    /**
     * Picks the route sign name first, then description, then an empty string.
     */
    @JSONField(serialize = false)
    public String getMarkerDesc() {
        return (routeSign != null && StringUtils.isNotEmpty(routeSign.getSignName())) ? routeSign.getSignName() : StringUtils.isNotEmpty(description) ? description : "";
    }

    /**
     * True only for style 0 to 3; the default -1 or any other code gives false.
     */
    @JSONField(serialize = false)
    public boolean supportStyle() {
        return style == TYPE_AUDIO || style == TYPE_PIC || style == TYPE_TEXT || style == TYPE_VIDEO;
    }
}
