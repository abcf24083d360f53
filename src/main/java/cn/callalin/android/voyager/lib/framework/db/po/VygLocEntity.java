/*
 * Plain location record in public fields without logic: locId, coordinates with altitude, poiId,
 * uid, title, address, remark, a localHighVersion flag and createTime.
 */
package cn.callalin.android.voyager.lib.framework.db.po;

import cn.callalin.android.core.db.IdEntity;

public class VygLocEntity extends IdEntity {

    public long locId;
    public double lat;
    public double lng;
    public double alt;
    public String poiId;
    public String uid;
    public String title;
    public String address;
    public String remark;
    public boolean localHighVersion;
    public long createTime;

}
