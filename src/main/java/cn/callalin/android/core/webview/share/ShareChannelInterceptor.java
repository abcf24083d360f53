package cn.callalin.android.core.webview.share;

/** May take over sharing to a channel from the menu; true when it did. */
public interface ShareChannelInterceptor {
    boolean intercept(String channel);
}
