/*
 * A confirmation dialog that shows two values from LoginParams and reports the user's confirmation
 * through OnConfirmListener. showDialog does nothing when the params are null, and onCreate closes
 * any instance re-created without them. OK logs an analytics event, calls the listener and
 * dismisses, while Cancel only dismisses.
 */
package cn.callalin.android.account.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.callalin.android.account.api.data.LoginParams;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.framework.core.R;

public class RealNameConfirmDialog extends DialogFragment {
    private LoginParams info;
    /**
     * Optional. A null listener still lets OK close the dialog.
     */
    private OnConfirmListener listener;

    /**
     * Unlike the captcha factories, a null info shows no toast and returns silently.
     */
    public static void showDialog(FragmentManager fm, LoginParams info, OnConfirmListener listener) {
        if (info != null) {
            RealNameConfirmDialog dialog = new RealNameConfirmDialog();
            dialog.info = info;
            dialog.listener = listener;
            dialog.show(fm, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system (rotation, process restore) without the info and listener it
        // was shown with: it closes instead of building a dialog.
        if (info == null) {
            // Without info, initViews would throw, so the fragment is removed before any dialog is
            // built.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.Account__Dialog);
        View view = View.inflate(getContext(), R.layout.account__dialog_auth_real_name_confirm, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initViews(view);
        return dialog;
    }

    private void initViews(View view) {
        TextView tvRealName = (TextView) view.findViewById(R.id.real_name);
        TextView tvCardNumber = (TextView) view.findViewById(R.id.card_number);

        // Concatenating with "" turns a null value into the literal text "null" rather than
        // passing null to setText.
        tvRealName.setText("" + info.getName());
        // The card number view is filled from info.getPassword().
        tvCardNumber.setText("" + info.getPassword());

        Button btnOk = (Button) view.findViewById(R.id.ok_btn);
        Button btnCancel = (Button) view.findViewById(R.id.cancel_btn);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged on every OK press, before the listener runs and whether or
                // not one is set.
                AuthUtils.onEvent("实名认证-确认提交信息");
                if (listener != null) {
                    listener.onConfirm();
                }
                // Dismissal comes after the listener, so the listener still runs while this
                // fragment is attached.
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
