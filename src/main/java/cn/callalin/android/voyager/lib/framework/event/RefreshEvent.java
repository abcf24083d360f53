package cn.callalin.android.voyager.lib.framework.event;

/**
 * 刷新当前数据
 */
public final class RefreshEvent {
}
