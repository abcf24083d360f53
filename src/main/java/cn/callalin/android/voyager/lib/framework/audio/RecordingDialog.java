/*
 * Wraps a full-screen Dialog that shows a message and a wave view while audio records. The Dialog
 * and its views are built on the first show call, so setMessage does nothing before then. dismiss
 * only acts when the dialog exists and is showing.
 */
package cn.callalin.android.voyager.lib.framework.audio;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.framework.audio.view.AudioWaveView;

public class RecordingDialog {
    private Dialog dialog;
    private Activity activity;
    private AudioWaveView waveView;
    private TextView messageView;

    RecordingDialog(Activity activity) {
        this.activity = activity;
    }

    private void createDialog() {
        dialog = new Dialog(activity, R.style.core__dialog);
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.vyg__audio_dialog_record, null);
        messageView = view.findViewById(R.id.text);
        waveView = view.findViewById(R.id.wave_view);
        // The content is sized to the full display width and height from the shared display
        // metrics.
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                FileUtils.getDisplayMetrics().widthPixels, FileUtils.getDisplayMetrics().heightPixels));
        // Neither outside touches nor the back key close it, so it stays until dismiss is called
        // after the take finishes, fails or is discarded.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    public void show() {
        if (dialog == null) {
            // Later show calls reuse the same Dialog and views.
            createDialog();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setWaveActive(boolean isActive) {
    }

    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
