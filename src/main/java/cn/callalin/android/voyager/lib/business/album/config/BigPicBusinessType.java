/*
 * Identifies the picker flow; getContentTypeName returns "视频" for the video flow and "图片" for
 * every other value.
 */
package cn.callalin.android.voyager.lib.business.album.config;

public enum BigPicBusinessType {
    ForSelectVideo2PublishMoment,
    ForSelectImage2BigVideo,
    ForXXXXXX;

    public String getContentTypeName() {
        if (this == ForSelectVideo2PublishMoment) {
            return "视频";
        }
        if (this == ForSelectImage2BigVideo) {
            return "图片";
        }
        return "图片";
    }
}
