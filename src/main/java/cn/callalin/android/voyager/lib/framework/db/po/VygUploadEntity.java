/*
 * Plain upload record in public fields: key, uploadId, url, a parts string, a type code and a
 * localId.
 */
package cn.callalin.android.voyager.lib.framework.db.po;

import cn.callalin.android.core.db.IdEntity;

/**
 * 上传ENTITY
 */
public class VygUploadEntity extends IdEntity {

    public String key;
    public String uploadId;
    public String url;
    public String parts;

    public int type;

    public long localId;
}
