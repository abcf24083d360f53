package cn.callalin.android.core.api.callback;

import android.os.Looper;

import cn.callalin.android.core.api.exception.WeakRefLostException;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;

public class AsyncRunner {

    /**
     * 标准的回调流程
     */
    public static <T> void execute(final ApiCallback<T> callback) {

        // On the main thread the start runs at once. From any other thread the whole start is
        // posted through ToastUtils.post.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            startCallback(callback);
        } else {
            ToastUtils.post(new Runnable() {

                @Override
                public void run() {
                    startCallback(callback);
                }
            });
        }
    }

    private static void startCallback(ApiCallback callback) {
        // If onStart loses its weak reference, the background work is skipped, so onSuccess,
        // onError and onFinally are never called.
        try {
            callback.onStart();
            runInBackground(callback);
        } catch (WeakRefLostException e) {
            LogUtils.debug("默认替换", e);
        }
    }

    private static <T> void runInBackground(final ApiCallback<T> callback) {

        CallalinConfig.executeTask(new Runnable() {

            @Override
            public void run() {
                try {
                    final T result = callback.doInBackground();
                    // The result is handed over through post, so onSuccess runs only after
                    // doInBackground has returned.
                    ToastUtils.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                callback.onSuccess(result);
                            } catch (WeakRefLostException e) {
                                LogUtils.debug("默认替换", e);
                            }
                        }
                    });
                } catch (final Exception e) {
                    LogUtils.debug("默认替换", e);
                    // A lost referent suppresses only onError. The finally block below still
                    // posts onFinally.
                    if (e instanceof WeakRefLostException) {
                        return;
                    }

                    ToastUtils.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                callback.onError(e);
                            } catch (WeakRefLostException e) {
                                LogUtils.debug("默认替换", e);
                            }
                        }
                    });
                } finally {
                    // This is posted after the success or error task, so onFinally comes last. It
                    // is posted even when doInBackground threw WeakRefLostException.
                    ToastUtils.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                callback.onFinally();
                            } catch (WeakRefLostException e) {
                                LogUtils.debug("默认替换", e);
                            }
                        }
                    });
                }
            }
        });
    }

}
