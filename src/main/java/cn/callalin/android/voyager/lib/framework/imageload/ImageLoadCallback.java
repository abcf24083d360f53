package cn.callalin.android.voyager.lib.framework.imageload;

import android.view.View;

/**
 * 加载回调
 * @param <T> 请求结果类型
 */
public interface ImageLoadCallback<T> {

    /**
     * 开始加载
     * @param url       URL地址
     * @param imageView 目标ImageView
     */
    void onLoadStarted(String url, View imageView);

    /**
     * 加载成功,同步、异步都会触发回调
     * @param url       URL地址
     * @param imageView 目标ImageView
     * @param resource  请求结果
     */
    boolean onLoadSucceeded(String url, View imageView, T resource);

    /**
     * 加载失败
     * @param url       URL地址
     * @param imageView 目标ImageView
     * @param throwable 异常
     */
    boolean onLoadFailed(String url, View imageView, Throwable throwable);
}
