package cn.callalin.android.account.activity.handler;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.callalin.android.account.activity.SetPasswordActivity;
import cn.callalin.android.account.activity.ValidationActivity;
import cn.callalin.android.account.api.ForgotPasswordApi;
import cn.callalin.android.account.api.SetPasswordApi;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.task.ActivityTask;
import cn.callalin.android.core.api.callback.AsyncRunner;

/**
 * ValidationActivity flow 4: the SMS code before a new password. Password type 1 (forgot
 * password, ForgotPasswordApi) or 2 (set password, SetPasswordApi) comes in the launch intent; the
 * verified code's token opens SetPasswordActivity, whose RESULT_OK ends this page too.
 */
public class ForgetPasswordHandler extends ValidationHandler {

    private int passwordType;

    public ForgetPasswordHandler(ValidationActivity activity) {
        super(activity);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        passwordType = intent.getIntExtra("__password_type__", 1);
        return true;
    }

    @Override
    public void onResendClick(View view) {
        final String smsId = activity.getCheckResponse().getSmsId();
        final String mobile = activity.getInputMobile();
        AsyncRunner.execute(new ActivityTask(activity, "发送验证码") {
            @Override
            public Object doInBackground() throws Exception {
                return passwordType == 1 ? new ForgotPasswordApi().resendForgotSms(smsId) : new SetPasswordApi().checkSetPhone(mobile);
            }

            @Override
            public void onSuccess(Object response) {
                activity.applyCheckResponse((CheckSmsResponse) response);
            }
        });
    }

    @Override
    public void submitCode(final String smsId, final String smsCode) {
        AsyncRunner.execute(new ActivityTask(activity, "验证") {
            @Override
            public Object doInBackground() throws Exception {
                return passwordType == 1 ? new ForgotPasswordApi().verifyForgotSms(smsId, smsCode) : new SetPasswordApi().verifySetPasswordSms(smsId, smsCode);
            }

            @Override
            public void onSuccess(Object smsToken) {
                activity.startActivityForResult(new SetPasswordActivity.SetPasswordIntentBuilder(activity)
                        .setPasswordType(passwordType).setSmsId(smsId).setSmsToken((String) smsToken).build(), 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finishWithResult(null);
        }
    }
}
