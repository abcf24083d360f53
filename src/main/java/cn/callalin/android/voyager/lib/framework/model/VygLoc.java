/*
 * Serializable record of a saved location: coordinates, altitude, address, title, remark, POI id,
 * owner uid and creation time.
 */
package cn.callalin.android.voyager.lib.framework.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class VygLoc implements Serializable {
    public double alt;
    public String uid;
    public boolean localHighVersion;

    public long id;
    public long locId;
    public String address;
    public long createTime;
    public double lat;
    public double lng;
    public String poiId;
    public String remark;
    public String title;

    /**
     * Reports liked when id is positive; fastjson skips this method when serializing, so no like
     * field is written.
     */
    @JSONField(serialize = false)
    public boolean isLike() {
        return this.id > 0;
    }
}
