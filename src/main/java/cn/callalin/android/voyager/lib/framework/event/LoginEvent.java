package cn.callalin.android.voyager.lib.framework.event;

/**
 * 登录事件
 */
public final class LoginEvent {
}
