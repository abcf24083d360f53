/*
 * Checks an SMS code through ChangePhoneApi.checkChangePhone while driving an SmsCaptchaDialog.
 * onStart shows the loading view and doInBackground sends the request. Success hands the response
 * to the dialog's submit listener and closes the dialog. Errors close the loading view first, and
 * error code 20011 keeps the dialog open.
 */
package cn.callalin.android.account.api.task;

import android.app.Activity;

import cn.callalin.android.account.api.ChangePhoneApi;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.dialog.SmsCaptchaDialog;
import cn.callalin.android.core.api.callback.WeakRefCallback;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.utils.ToastUtils;

public class CheckSmsTask extends WeakRefCallback {

    private ChangePhoneApi api = new ChangePhoneApi();
    private String phone;
    private String smsId;
    private String smsCode;
    private String extra;
    /**
     * Passed unchanged to checkChangePhone together with extra.
     */
    private int flag;
    SmsCaptchaDialog dialog;

    public CheckSmsTask(SmsCaptchaDialog dialog, Activity activity, String phone, String smsId, String smsCode, String extra, int flag) {
        super(activity);
        this.phone = phone;
        this.smsId = smsId;
        this.smsCode = smsCode;
        this.extra = extra;
        this.flag = flag;
        this.dialog = dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog.getLoadingDialog().show("正在验证...");
    }

    public CheckSmsResponse checkSms() throws Exception {
        // All inputs are forwarded as given with CheckType.FALSE. Nothing is validated here, so an
        // empty code still reaches the server.
        return api.checkChangePhone(phone, smsId, CheckType.FALSE, smsCode, extra, flag);
    }

    public void handleResponse(CheckSmsResponse response) {
        // submit() is called once for the null check and again for the call. The dialog closes
        // whether or not a listener exists.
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
            // Error code 20011 keeps the dialog open and refreshes its captcha with the server
            // message, posted through ToastUtils.post.
            if (apiException.getErrorCode() == 20011) {
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        CheckSmsTask.this.dialog.refreshCaptcha(apiException.getMessage());
                    }
                });
            } else {
                // Other API errors toast the server's message and close the dialog, so retrying
                // means opening it again.
                ToastUtils.showToast(apiException.getApiResponse().getMessage());
                this.dialog.dismiss();
            }
        } else {
            ToastUtils.showToast("网络连接失败");
        }
    }

    @Override
    public Object doInBackground() throws Exception {
        return checkSms();
    }
}
