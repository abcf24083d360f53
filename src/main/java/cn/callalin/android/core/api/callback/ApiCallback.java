package cn.callalin.android.core.api.callback;

/**
 * 通用回调
 *
 * @param <T> 后台任务的结果类型
 */
public interface ApiCallback<T> {

    void onStart();

    /**
     * Runs on a worker thread. AsyncRunner posts the other callbacks through ToastUtils.post.
     */
    T doInBackground() throws Exception;

    void onSuccess(T t);

    void onError(Exception ex);

    void onFinally();

}
