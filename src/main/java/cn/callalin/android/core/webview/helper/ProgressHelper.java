/*
 * Builds a loading ProgressDialog and forwards its cancel and show events to a caller's
 * ProgressListener; the dialog is returned unshown, so the caller must call show itself.
 */
package cn.callalin.android.core.webview.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/** The loading dialog shown while a page opens. */
public class ProgressHelper {

    public interface ProgressListener {
        void onCancel();

        void onShown();
    }

    /**
     * The listener is used only inside the callbacks, so a null listener fails when the dialog is
     * cancelled or shown, not here.
     */
    public static ProgressDialog createDialog(Activity activity, final ProgressListener listener) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("正在加载...");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onCancel();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                listener.onShown();
            }
        });
        return dialog;
    }
}
