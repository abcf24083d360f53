/*
 * Plain record in public fields with no logic: author fields (uid, uName, uAvatar), text and media
 * held as strings, poi and route strings, and siteId, templateId and an uploadStatus code.
 */
package cn.callalin.android.voyager.lib.framework.db.po;

import cn.callalin.android.core.db.IdEntity;

/**
 * "时刻" 实体类
 */
public class VygMomentEntity extends IdEntity {

    public long momentId;
    public int type;
    public String uid;
    public String uName;
    public String uAvatar;
    public String topic;
    public String images;
    public String video;
    public String description;
    public String poi;
    public String route;
    public long createTime;

    public long siteId;
    public long templateId;
    public int uploadStatus;
}
