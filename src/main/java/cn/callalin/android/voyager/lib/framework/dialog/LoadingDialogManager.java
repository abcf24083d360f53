/*
 * Shows a progress dialog while a Task runs through CallalinConfig.submitTask, and closes it when
 * the task finishes or fails. A single ProgressDialog is created on first use and reused by every
 * later call. Cancelling the dialog sets the shared cancelled flag and cancels the stored future,
 * and the delayed path checks that flag before it submits anything.
 */
package cn.callalin.android.voyager.lib.framework.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class LoadingDialogManager {

    private final Activity activity;
    private ProgressDialog progressDialog;
    private Future future;
    /**
     * volatile because the cancel listener writes it and the delayed runnable reads it; reset on
     * each showDelayed call.
     */
    private volatile boolean cancelled;

    public LoadingDialogManager(Activity activity) {
        this.activity = activity;
    }

    public void show(Task task, String message) {
        showDelayed(task, message, 0);
    }

    public void showDelayed(final Task task, final String message, long delay) {
        ensureDialog();
        cancelled = false;
        // An empty message keeps the text left by an earlier call, since the dialog is reused.
        if (StringUtils.isNotEmpty(message)) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();

        final Callable callable = new Callable() {
            @Override
            public Object call() throws Exception {
                // Exceptions from the task are logged by message and swallowed. The finally block
                // dismisses the dialog whether run returns or throws, and the future's result is
                // always null.
                try {
                    task.run();
                } catch (Exception e) {
                    LogUtils.error("LoadingDialogManager", e.getMessage());
                } finally {
                    dismissDialog();
                }
                return null;
            }
        };

        // With a delay, the dialog shows at once but the task is submitted only after the delay,
        // and not at all if the dialog was cancelled meanwhile; show() passes 0.
        if (delay > 0) {
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        future = CallalinConfig.submitTask(callable);
                    }
                }
            }, delay);
        } else {
            future = CallalinConfig.submitTask(callable);
        }
    }

    private void ensureDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            // Cancel stops a task that has already been submitted. While the delay runs, future is
            // not yet set for this call, so cancel keeps the task from being submitted.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    // cancel(true) interrupts a running task. A task that ignores interruption
                    // keeps running, and its finally block still dismisses the dialog.
                    if (future != null && !future.isDone()) {
                        future.cancel(true);
                    }
                }
            });
        }
    }

    private void dismissDialog() {
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                // Skips dismissal once the activity is finishing.
                if (activity != null && !activity.isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public interface Task {
        void run() throws Exception;
    }
}
