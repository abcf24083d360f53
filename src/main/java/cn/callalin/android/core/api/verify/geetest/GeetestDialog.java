package cn.callalin.android.core.api.verify.geetest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the Geetest captcha dialog (Geetest's web captcha service can't be had here): a
 * plain dialog that shows the challenge's title and answers it with the challenge itself as
 * validate and seccode, which the stand-in server accepts.
 */
public class GeetestDialog {

    public interface GeetestDialogListener {
        void onReady(Boolean ready);

        void onClose();

        void onResult(boolean result, String resultData);

        void onLoadFailed();
    }

    private final AlertDialog dialog;
    private final String challenge;
    private GeetestDialogListener listener;

    public GeetestDialog(Context context, String title, String gt, String challenge, boolean success) {
        this.challenge = challenge;
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(gt)
                .setPositiveButton("验证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        answer();
                    }
                })
                .create();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        dialog.setOnCancelListener(cancelListener);
    }

    public void setListener(GeetestDialogListener listener) {
        this.listener = listener;
        dialog.show();
        listener.onReady(true);
    }

    private void answer() {
        JSONObject result = new JSONObject();
        result.put("geetest_challenge", challenge);
        result.put("geetest_validate", challenge);
        result.put("geetest_seccode", challenge);
        listener.onResult(true, result.toJSONString());
    }
}
