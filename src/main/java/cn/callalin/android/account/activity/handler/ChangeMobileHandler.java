package cn.callalin.android.account.activity.handler;

import android.content.Intent;
import android.view.View;

import cn.callalin.android.account.AccountInnerHelper;
import cn.callalin.android.account.activity.ValidationActivity;
import cn.callalin.android.account.api.ChangePhoneApi;
import cn.callalin.android.account.api.SmsLoginApi;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.api.task.ActivityTask;
import cn.callalin.android.account.dialog.CaptchaVerifyDialog;
import cn.callalin.android.account.dialog.SmsCaptchaDialog;
import cn.callalin.android.account.dialog.SmsCheckDialog;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

/**
 * ValidationActivity flow 3 (change phone). Without a session id it verifies the current phone
 * and returns the session id for the new one (__change_phone_session_id__); with one it sends a
 * code to the new phone and submits the change. Each code is requested behind an image captcha.
 */
public class ChangeMobileHandler extends ValidationHandler implements SmsCheckDialog.OnSmsCheckListener {

    private final String sessionId;
    private final int changeType;

    public ChangeMobileHandler(ValidationActivity activity, String sessionId, int changeType) {
        super(activity);
        this.sessionId = sessionId;
        this.changeType = changeType;
    }

    @Override
    public void onResendClick(View view) {
        final String mobile = activity.getInputMobile();
        if (StringUtils.isNotEmpty(sessionId) && (mobile == null || mobile.length() != 11)) {
            ToastUtils.showToast("请输入合法的手机号码");
            return;
        }
        AsyncRunner.execute(new ActivityTask(activity, "请求验证码") {
            @Override
            public Object doInBackground() throws Exception {
                return new SmsLoginApi().requestLoginCaptcha();
            }

            @Override
            public void onSuccess(Object captcha) {
                if (StringUtils.isEmpty(sessionId)) {
                    CaptchaVerifyDialog.showCaptcha(activity.getSupportFragmentManager(), (PopupCaptchaResponse) captcha, ChangeMobileHandler.this);
                } else {
                    SmsCaptchaDialog.showCaptcha(activity.getSupportFragmentManager(), (PopupCaptchaResponse) captcha, mobile, sessionId, changeType, ChangeMobileHandler.this);
                }
            }
        });
    }

    @Override
    public void onCheckSuccess(CheckSmsResponse response) {
        activity.applyCheckResponse(response);
    }

    @Override
    public void submitCode(final String smsId, final String smsCode) {
        AsyncRunner.execute(new ActivityTask(activity, "验证") {
            @Override
            public Object doInBackground() throws Exception {
                ChangePhoneApi api = new ChangePhoneApi();
                return StringUtils.isEmpty(sessionId) ? api.getNewPhoneSessionId(smsId, smsCode) : api.submitChangePhone(smsId, smsCode, changeType);
            }

            @Override
            public void onSuccess(Object result) {
                if (StringUtils.isEmpty(sessionId)) {
                    finishWithResult(new Intent().putExtra("__change_phone_session_id__", (String) result));
                } else {
                    AccountInnerHelper.updatePhone((String) result);
                    finishWithResult(null);
                }
            }
        });
    }
}
