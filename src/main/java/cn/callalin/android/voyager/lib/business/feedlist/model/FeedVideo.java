/*
 * A FeedImage with a video duration added; all the inherited URL and ratio fallbacks apply
 * unchanged.
 */
package cn.callalin.android.voyager.lib.business.feedlist.model;

public class FeedVideo extends FeedImage {
    public long duration; // 视频时长
}
