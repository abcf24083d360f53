package cn.callalin.android.voyager.lib.framework.event;

/**
 * 清空数据
 */
public final class ClearEvent {
}
