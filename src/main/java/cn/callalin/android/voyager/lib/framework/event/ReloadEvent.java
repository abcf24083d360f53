package cn.callalin.android.voyager.lib.framework.event;

/**
 * 重新加载数据
 */
public final class ReloadEvent {
}
