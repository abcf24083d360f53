/*
 * Serializable state of a multipart upload. It holds the object key, the upload id, a list of part
 * tags, the target url, the upload type and the local record id it belongs to.
 */
package cn.callalin.android.voyager.lib.framework.model;

import cn.callalin.android.voyager.lib.framework.upload.video.PartETag;

import java.io.Serializable;
import java.util.List;

public class VygUpload implements Serializable {
    public static final int UPLOAD_TYPE_MOMENT = 0;
    public String key;
    public long localId;

    public List<PartETag> parts;
    public int type;
    public String uploadId;
    public String url;
}
