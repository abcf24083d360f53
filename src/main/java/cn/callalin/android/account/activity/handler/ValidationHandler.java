package cn.callalin.android.account.activity.handler;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.callalin.android.account.AccountInnerHelper;
import cn.callalin.android.account.activity.ValidationActivity;
import cn.callalin.android.account.api.VerifyPhoneApi;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.task.ActivityTask;
import cn.callalin.android.core.api.callback.AsyncRunner;

/**
 * One flow of ValidationActivity: what resending and submitting the SMS code do. This base
 * verifies the logged-in user's phone (VerifyPhoneApi) and returns RESULT_OK; the flows that do
 * more override it.
 */
public class ValidationHandler {

    protected final ValidationActivity activity;

    public ValidationHandler(ValidationActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns false when the launch intent lacks what this flow needs; the page then finishes.
     */
    public boolean checkIntent(Intent intent) {
        return true;
    }

    public void onResendClick(View view) {
        AsyncRunner.execute(new ActivityTask(activity, "发送验证码") {
            @Override
            public Object doInBackground() throws Exception {
                return new VerifyPhoneApi().checkVerifyPhone();
            }

            @Override
            public void onSuccess(Object response) {
                activity.applyCheckResponse((CheckSmsResponse) response);
            }
        });
    }

    public void onVoiceCodeClick(View view) {
        onResendClick(view);
    }

    public void submitCode(final String smsId, final String smsCode) {
        AsyncRunner.execute(new ActivityTask(activity, "验证") {
            @Override
            public Object doInBackground() throws Exception {
                new VerifyPhoneApi().submitVerifyPhone(smsId, smsCode);
                return Boolean.TRUE;
            }

            @Override
            public void onSuccess(Object result) {
                AccountInnerHelper.updateCheckType(CheckType.TRUE);
                finishWithResult(null);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void finishWithResult(Intent data) {
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
