package cn.callalin.android.core.webview.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/** The dialogs that web pages raise: alerts, confirms and the SSL warning. */
public class DialogHelper {

    /** The user's answer to a dialog; cancelling the dialog counts as onCancel. */
    public interface ButtonCallback {
        void onConfirm();

        void onCancel();
    }

    /** The user's answer to the SSL warning. */
    public interface ConfirmListener {
        void proceed();

        void cancel();
    }

    /** An alert with one button; callback may be null. */
    public static Dialog create(Activity activity, String message, String title, ButtonCallback callback) {
        return create(activity, message, title, "确定", null, true, callback);
    }

    public static Dialog create(Activity activity, String message, String title, String ok, String cancel,
                                ButtonCallback callback) {
        return create(activity, message, title, ok, cancel, true, callback);
    }

    /** A dialog with an OK and (when cancel is given) a cancel button. */
    public static Dialog create(Activity activity, String message, String title, String ok, String cancel,
                                boolean cancelable, final ButtonCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
        return builder.create();
    }

    /** Asks whether to go on; empty button texts become "继续" and "取消". */
    public static Dialog createConfirmDialog(Activity activity, String message, String title, String ok, String cancel,
                                             boolean cancelable, final ConfirmListener listener) {
        return create(activity, message, title, TextUtils.isEmpty(ok) ? "继续" : ok,
                TextUtils.isEmpty(cancel) ? "取消" : cancel, cancelable, new ButtonCallback() {
                    @Override
                    public void onConfirm() {
                        listener.proceed();
                    }

                    @Override
                    public void onCancel() {
                        listener.cancel();
                    }
                });
    }
}
