package cn.callalin.android.download.client;

/**
 * 调度器返回结果的回调接口
 */
public interface Callback<T> {

    /**
     * 将请求结果返回主线程
     */
    void onResult(T result);

}
