package cn.callalin.android.voyager.lib.framework.event;

/**
 * 登出事件
 */
public final class LogoutEvent {
}
