package cn.callalin.android.voyager.lib.framework.upload.video;

import java.io.Serializable;

/**
 * One uploaded part of a multipart video upload: its number and the ETag the server gave it.
 */
public class PartETag implements Serializable {
    public int partNumber;
    public String eTag;
}
