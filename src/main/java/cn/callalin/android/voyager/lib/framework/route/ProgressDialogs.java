/*
 * Shows a non-cancelable ProgressDialog for an activity from any thread and returns it. On the
 * main thread the dialog is built directly. From another thread the build is posted to the UI
 * thread, and the caller blocks on a latch until it is done.
 */
package cn.callalin.android.voyager.lib.framework.route;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * 封装 {@link android.app.ProgressDialog} 相关操作
 */
@Deprecated
public class ProgressDialogs {

    public static ProgressDialog showProgressDialog(final Activity activity, final String message) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // Building directly on the main thread is required, because waiting on the latch there
        // would block the very thread that has to run the posted task.
        if (isReplaceEnabled()) {
            return createProgressDialog(activity, message);
        }
        return (ProgressDialog) runOnUiThreadAndWait(activity, new Callable<Dialog>() {
            @Override
            public Dialog call() throws Exception {
                return createProgressDialog(activity, message);
            }
        });
    }

    private static ProgressDialog createProgressDialog(Activity activity, String message) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Returns null if the callable throws or the wait is interrupted. The latch is counted down
     * even after a failure, so the waiting thread is always released.
     */
    private static Dialog runOnUiThreadAndWait(Activity activity, final Callable<Dialog> callable) {
        final Dialog[] result = new Dialog[1];
        final CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = callable.call();
                } catch (Exception e) {
                    LogUtils.debug("默认替换", e);
                }
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            LogUtils.debug("默认替换", e);
        }
        return result[0];
    }

    @Deprecated
    public static boolean isReplaceEnabled(){
        return ToastUtils.isMainThread();
    }
}
