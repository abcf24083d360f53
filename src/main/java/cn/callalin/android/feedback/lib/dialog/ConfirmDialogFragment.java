/*
 * Shows a confirmation dialog with no title, whose single OK button closes it. Every dismissal is
 * reported to an optional listener. Because the callback fires from onDismiss, it runs whether the
 * dialog closes through the button or any other path that dismisses it.
 */
package cn.callalin.android.feedback.lib.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.R;

public class ConfirmDialogFragment extends DialogFragment {
    private DismissCallback listener;

    public interface DismissCallback {
        void onDismissed();
    }

    public void setListener(DismissCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, which is why this
        // comes first in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.feedback_confirm_dialog_layout, container, false);
        TextView ok = (TextView) view.findViewById(R.id.feedback_post_ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base handling runs first, then the listener. A null listener just skips the
        // callback.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }

}
