package cn.callalin.android.core.utils;

import android.content.Context;

import cn.callalin.android.core.stat.oort.bridge.OortBridgeUtils;

import java.util.Map;

/**
 * 用于存放所有统计代码
 */
public class StatUtils {
    /**
     * 记录页面点击事件
     *
     * @param page  用户操作的页面
     * @param event 用户操作的事件
     */
    public static void onEvent(String page, String event) {
        // Plain events pass no extras and a length of 0.
        OortBridgeUtils.onEvent(page, event, null, 0);
    }

    /**
     * 记录页面点击事件
     *
     * @param page   用户操作的页面
     * @param event  用户操作的事件
     * @param extras 附加数据
     */
    public static void onEventWithParams(String page, String event, Map<String, Object> extras, final long length) {
        // length is passed to OortBridgeUtils unchanged.
        OortBridgeUtils.onEvent(page, event, extras, length);
    }

    /**
     * 记录 Activity 页面启动事件
     */
    public static void onStart(Context context, String page) {
        // Same as onStartWithParams with null params.
        onStartWithParams(context, page, null);
    }

    /**
     * 记录 Activity 页面启动事件
     *
     * @param params  携带的参数
     */
    public static void onStartWithParams(Context context, String page, Map<String, Object> params) {
        OortBridgeUtils.onPageStart(context, page, params);
    }

    /**
     * 记录 Activity 页面结束事件
     */
    public static void onEnd(Context context, String page) {
        // Same as onEndWithParams with null params; both forward to OortBridgeUtils.onPageEnd.
        OortBridgeUtils.onPageEnd(context, page, null);
    }


    /**
     * 记录 Activity 页面结束事件
     *
     * @param params  携带的参数
     */
    public static void onEndWithParams(Context context, String page, Map<String, Object> params) {
        OortBridgeUtils.onPageEnd(context, page, params);
    }
}
