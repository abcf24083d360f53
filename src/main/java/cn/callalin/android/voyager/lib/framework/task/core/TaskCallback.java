/*
 * Receives task state changes on the main thread from AbstractTask; when a task has a callback,
 * these calls replace its EventBus events.
 */
package cn.callalin.android.voyager.lib.framework.task.core;

/**
 * 用于任务状态的回调接口
 */
public interface TaskCallback {

    void onWaiting();                           //等待

    /**
     * notifyProgress passes the bytes done first and the total second.
     */
    void onProgress(long size, long total);    //进度

    void onError(Exception e);                 //失败

    void onRunning();                          //运行中

    void onComplete();
}
