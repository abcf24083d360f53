/*
 * Tells the route overlay how to join each new location to the drawn track.
 */
package cn.callalin.android.voyager.lib.business.record2.ui;

public enum TrackLinkType {
    FULL_LINE,  // 路径画实线
    DOT_LINE,   // 路径画虚线
    NONE        // 什么也不画，断路径
}
