package cn.callalin.android.share.refactor.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog ShareManager shows while the share data loads.
 */
public class ShareProgressDialog extends ProgressDialog {

    public ShareProgressDialog(Context context) {
        super(context);
    }
}
