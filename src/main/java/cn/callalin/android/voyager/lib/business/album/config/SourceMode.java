/*
 * Picker source filter, each constant carrying a Chinese display label in name.
 */
package cn.callalin.android.voyager.lib.business.album.config;

/**
 * 图片来源模式
 */
public enum SourceMode {
    ONLY_PHOTO("照片"),
    ONLY_VIDEO("视频"),
    PHOTO_AND_VIDEO("照片或视频");

    public String name;

    SourceMode(String name) {
        this.name = name;
    }
}
