/*
 * Checks a typed image-captcha answer through ChangePhoneApi.checkOldPhone while driving a
 * CaptchaVerifyDialog. onStart shows the dialog's loading view. On success, the dialog's submit
 * listener, if there is one, gets the response before the dialog closes. On failure the loading
 * view closes first, and the error type then decides whether the dialog stays open.
 */
package cn.callalin.android.account.api.task;

import android.app.Activity;

import cn.callalin.android.account.api.ChangePhoneApi;
import cn.callalin.android.account.api.data.CaptchaResponse;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.dialog.CaptchaVerifyDialog;
import cn.callalin.android.core.api.callback.WeakRefCallback;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.utils.ToastUtils;

public class CaptchaCheckTask extends WeakRefCallback {

    private ChangePhoneApi api = new ChangePhoneApi();
    CaptchaVerifyDialog dialog;
    private CaptchaResponse captchaResponse;
    private String captchaCode;

    public CaptchaCheckTask(CaptchaVerifyDialog dialog, Activity activity, CaptchaResponse captchaResponse, String captchaCode) {
        super(activity);
        this.dialog = dialog;
        this.captchaResponse = captchaResponse;
        this.captchaCode = captchaCode;
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog.getLoadingDialog().show("正在验证...");
    }


    public CheckSmsResponse checkCaptcha() throws Exception {
        // Pairs the id from the captcha response given to the constructor with the typed code,
        // using CheckType.FALSE as the check flag.
        return api.checkOldPhone(CheckType.FALSE, captchaResponse.getCaptchaId(), captchaCode);
    }

    public void handleResponse(CheckSmsResponse response) {
        // The listener is optional; without one the response is dropped, but the dialog still
        // closes.
        if (dialog.submit() != null) {
            dialog.submit().onCheckSuccess(response);
        }
        dialog.dismissLoading();
        dialog.dismiss();
    }

    @Override
    public void onSuccess(Object o) {
        handleResponse((CheckSmsResponse) o);
    }

    @Override
    public void onError(Exception e) {
        this.dialog.dismissLoading();
        if (e instanceof ApiException) {
            final ApiException apiException = (ApiException) e;
            // Error code 20011 keeps the dialog open and refreshes the captcha with the server
            // message, posted through ToastUtils.post.
            if (apiException.getErrorCode() == 20011) {
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        CaptchaCheckTask.this.dialog.refreshCaptcha(apiException.getMessage());
                    }
                });
            } else {
                // Other API errors toast the message from the server response and close the
                // dialog, which ends this attempt.
                ToastUtils.showToast(apiException.getApiResponse().getMessage());
                dialog.dismiss();
            }
        } else {
            // Non-API exceptions leave the dialog open and show only a generic network-failure
            // toast.
            ToastUtils.showToast("网络连接失败");
        }
    }

    @Override
    public Object doInBackground() throws Exception {
        return checkCaptcha();
    }
}
