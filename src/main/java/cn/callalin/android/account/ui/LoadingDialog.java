package cn.callalin.android.account.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "please wait" dialog of the account screens. Setting a message shows it.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public void setMessage(String message) {
        super.setMessage(message);
        if (!isShowing()) {
            show();
        }
    }

    public void show(String message) {
        setMessage(message);
    }

    public void showLoading(String message) {
        setMessage(message);
    }
}
