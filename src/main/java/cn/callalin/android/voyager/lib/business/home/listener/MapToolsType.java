/*
 * Enumerates the two map tool modes, planning and hand drawing.
 */
package cn.callalin.android.voyager.lib.business.home.listener;

public enum MapToolsType {
    PLAN, // 规划
    HAND  // 手绘
}
