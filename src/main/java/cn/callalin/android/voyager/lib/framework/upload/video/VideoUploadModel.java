package cn.callalin.android.voyager.lib.framework.upload.video;

/**
 * What the server answers to a multipart upload start: the object key and the upload id.
 */
public class VideoUploadModel {
    public String key;
    public String uploadId;
}
