/*
 * Map modes passed to MapHandleListener.onStatusChanged when a handler switches.
 */
package cn.callalin.android.voyager.lib.business.home.handler;

public enum MapHandleStatus {
    // 默认模式
    DEFAULT,
    //记录轨迹模式
    RECORD
}
