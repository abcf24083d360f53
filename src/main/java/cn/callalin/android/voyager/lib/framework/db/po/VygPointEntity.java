/*
 * Plain record of one point in public fields without logic: rid and pid identifiers, sign fields,
 * coordinates with altitude, text and media references held as strings, author fields, timestamps,
 * and local state such as uploadStatus, isCurrentDevice and localImages.
 */
package cn.callalin.android.voyager.lib.framework.db.po;

import cn.callalin.android.core.db.IdEntity;

public class VygPointEntity extends IdEntity {

    public long rid;
    public long pid;

    public long signId;
    public String signName;
    public int style;
    public String description;
    public String images;
    public double lng;
    public double lat;
    public double alt;
    public String address;
    public String uid;
    public long createTime;
    public String cityName;
    public String mediaCover;
    public String videoUrl;
    public long saveTime;

    public int uploadStatus;

    public boolean isCurrentDevice;

    public String localImages;

    public String audioUrl;

    public long duration;

    public String nickName;

    public String avatar;

    public boolean localHighVersion;

}
