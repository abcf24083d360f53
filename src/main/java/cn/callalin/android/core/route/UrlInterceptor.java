package cn.callalin.android.core.route;

/**
 * 根据解析出来的 Activity 处理 URL 的接口.
 * <p>
 *     {@link UrlRouter} 处理完 URL 并找到相应的 Activity 后, 会调用该接口的 {@link #intercept} 方法; 返回 false 时不启动该 Activity.
 */
public interface UrlInterceptor {
    /**
     * Called only when the URL resolved to a registered Activity; returning true lets the launch
     * go ahead.
     */
    boolean intercept(String incomingUrl);
}
