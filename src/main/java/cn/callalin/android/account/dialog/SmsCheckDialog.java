/*
 * Checks a login SMS against a captcha response in one of two modes. In transparent mode,
 * onCreateDialog returns an empty transparent dialog and starts the check at once with an empty
 * code. Otherwise the base captcha UI is shown and OK submits the typed code. Both modes run the
 * nested CheckSmsTask, which calls SmsLoginApi.checkLoginSms with the transparent flag as
 * forceCheck. Success passes the response to the listener and closes the dialog, while errors
 * reload the captcha, toast and close, or report a network failure.
 */
package cn.callalin.android.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.callalin.android.account.api.SmsLoginApi;
import cn.callalin.android.account.api.data.CaptchaResponse;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.core.api.callback.ApiCallback;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.api.callback.WeakRefCallback;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

public class SmsCheckDialog extends CaptchaDialog2 {
    private String phone;
    /**
     * Decides the mode and is also passed to the API as forceCheck.
     */
    private boolean transparent;
    private OnSmsCheckListener listener;

    public static void showSmsCheck(FragmentManager fm, PopupCaptchaResponse captchaResponse, String phone, boolean transparent, OnSmsCheckListener listener) {
        if (captchaResponse == null) {
            ToastUtils.showToast("非法的验证码弹框请求");
            return;
        }
        SmsCheckDialog captchaDialog = new SmsCheckDialog();
        captchaDialog.captchaResponse = captchaResponse;
        captchaDialog.transparent = transparent;
        captchaDialog.phone = phone;
        captchaDialog.listener = listener;
        captchaDialog.show(fm, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The check starts from onCreateDialog, so it runs each time a dialog is created in
        // transparent mode, and no input view is ever bound.
        if (transparent) {
            Dialog dialog = new Dialog(getContext(), R.style.Account__Dialog_Transparent);
            // empty as submit sms check
            AsyncRunner.execute(createTask(""));
            return dialog;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected ApiCallback createTask(String value) {
        // Builds the nested task, not the api.task one, with the transparent flag as forceCheck.
        return new CheckSmsTask(this, CallalinConfig.getCurrentActivity(), captchaResponse, phone, value, transparent);
    }

    public interface OnSmsCheckListener {
        void onCheckSuccess(CheckSmsResponse response);
    }

    /**
     * Reads the outer dialog's private listener and transparent fields directly, which the nested
     * class is allowed to do.
     */
    private static class CheckSmsTask extends WeakRefCallback {
        SmsCheckDialog dialog;
        private CaptchaResponse captchaResponse;
        private String smsCode;
        private String phone;
        private boolean forceCheck;
        private SmsLoginApi api = new SmsLoginApi();

        @Override
        public void onSuccess(Object result) {
            // Hands off to the typed overload below, relying on verify having returned a
            // CheckSmsResponse.
            onSuccess((CheckSmsResponse) result);
        }

        @Override
        public Object doInBackground() throws Exception {
            return verify();
        }

        private CheckSmsTask(SmsCheckDialog dialog, Activity activity, CaptchaResponse captchaResponse, String phone, String smsCode, boolean forceCheck) {
            super(activity);
            this.dialog = dialog;
            this.captchaResponse = captchaResponse;
            this.smsCode = smsCode;
            this.phone = phone;
            this.forceCheck = forceCheck;
        }

        @Override
        public void onStart() {
            super.onStart();
            dialog.getLoadingDialog().showLoading("正在验证...");
        }

        public CheckSmsResponse verify() throws Exception {
            return api.checkLoginSms(phone, captchaResponse.getCaptchaId(), smsCode, forceCheck);
        }

        public void onSuccess(CheckSmsResponse result) {
            // The listener gets the response before the loading dialog and this fragment are
            // dismissed.
            if (dialog.listener != null) {
                dialog.listener.onCheckSuccess(result);
            }
            dialog.dismissLoading();
            dialog.dismiss();
        }

        @Override
        public void onError(Exception e) {
            dialog.dismissLoading();
            if (e instanceof ApiException) {
                final ApiException exception = (ApiException) e;
                // 20011: wrong captcha, load a new one
                if (exception.getErrorCode() == 20011) {
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.refreshCaptcha(exception.getMessage());
                        }
                    });
                } else {
                    // Any API error other than 20011 shows the server's message and closes the
                    // dialog, so the user cannot retry from it.
                    ToastUtils.showToast(exception.getApiResponse().getMessage());
                    dialog.dismiss();
                }
            } else {
                ToastUtils.showToast("网络连接失败");
                // Network-type failures close only the transparent dialog. In visible mode it
                // stays open with the typed code, so OK can be pressed again.
                if (dialog.transparent) {
                    dialog.dismiss();
                }
            }
        }
    }
}
