/*
 * Extends the SMS login presenter with a voice-code option. bindModel turns the send-code button
 * into a voice-code link, and countdown ticks keep it hidden until fewer than 30 seconds remain. A
 * click asks the server for a voice code, going through a captcha dialog unless the model skips
 * captchas. The captchaRequested flag decides whether a captcha popup belongs to this voice flow
 * or to the base SMS flow, and lastSendTime limits voice requests to one per 20 seconds. The
 * server call runs in CheckSmsTask, which writes its results back to this presenter.
 */
package cn.callalin.android.account.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;

import cn.callalin.android.account.api.SmsLoginApi;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.account.dialog.CaptchaDialog2;
import cn.callalin.android.account.ui.LoginSmsCommonView;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.api.callback.WeakRefCallback;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SmsLoginPresenter2 extends SmsLoginPresenter<LoginSmsCommonView, LoginSmsModel> {

    /**
     * Set when a voice request goes through the captcha path and cleared by sendSms, so the next
     * captcha popup is routed to the flow that asked for it.
     */
    private boolean captchaRequested;
    /**
     * Updated only after a successful voice request; the initial zero lets the first click
     * through.
     */
    private long lastSendTime = 0L;
    /**
     * Kept here as well as in the base class, so the click handler and the task can read the
     * skip-captcha option.
     */
    private LoginSmsModel model;

    public SmsLoginPresenter2(LoginSmsCommonView view) {
        super(view);
    }

    @Override
    public void bindModel(LoginSmsModel model) {
        super.bindModel(model);
        this.model = model;
        // Reuses the view's send-code button as the voice link; setOnClickListener replaces any
        // listener set earlier on that button.
        view.getBtnSendSmsCode()
                .setText(Html.fromHtml("收不到验证码？试试<font color='#1DACF9'><u>语音验证码</u></font>"));
        view.getBtnSendSmsCode().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendSmsClicked(v);
                // 点击语音验证码按钮的统计上报
                AuthUtils.onEvent("手机号短信登录页-点击语音验证");
            }
        });
    }

    @Override
    protected void sendSms() {
        // The flag is cleared after a normal SMS send, so later captcha popups open the base
        // dialog.
        super.sendSms();
        captchaRequested = false;
    }

    @Override
    public void onTick(int seconds) {
        super.onTick(seconds);
        // Example: ticks from 59 down to 30 keep the button gone; at 29 it appears and the event
        // is recorded once.
        updateSendButton(seconds);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Passing -1 is below 30, so the voice button stays visible after the countdown ends.
        updateSendButton(-1);
    }

    @Override
    protected void showCaptchaDialog(final PopupCaptchaResponse captchaResponse) {
        // In the voice flow the captcha input goes to the voice-code request. When the context is
        // not a FragmentActivity, no dialog is shown at all.
        if (captchaRequested) {
            if (view.getContext() instanceof FragmentActivity) {
                final CaptchaDialog2 dialog = CaptchaDialog2.showCaptchaDialog(((FragmentActivity) view.getContext()).getSupportFragmentManager(), captchaResponse);
                if (dialog != null) {
                    dialog.setCallback(new CaptchaDialog2.OnCaptchaInputListener() {
                        @Override
                        public void onCaptchaInput(PopupCaptchaResponse captchaResponse, String inputCode) {
                            requestCheckSms(dialog, captchaResponse, inputCode);
                        }
                    });
                }
            }
        } else {
            super.showCaptchaDialog(captchaResponse);
        }
    }

    // 更新“语音验证码”按钮的状态
    private void updateSendButton(int nextTickTime) {
        // Visibility changes only when it differs from the current state, so the appearance event
        // fires once per switch, not on every tick.
        if (nextTickTime < 30) {
            if (view.getBtnSendSmsCode().getVisibility() != View.VISIBLE) {
                view.getBtnSendSmsCode().setVisibility(View.VISIBLE);
                AuthUtils.onEvent("手机号短信登录页-出现语音验证");
            }
        } else {
            if (view.getBtnSendSmsCode().getVisibility() != View.GONE) {
                view.getBtnSendSmsCode().setVisibility(View.GONE);
            }
        }
    }

    private void onSendSmsClicked(View v) {
        // A click within 20 seconds of the last successful voice request, such as one 15000 ms
        // later, is refused before any other check.
        if (System.currentTimeMillis() - lastSendTime < 20 * 1000) {
            ToastUtils.showToast("您操作太频繁了，请稍后再试");
            return;
        }

        String phone = view.getUsernameInput().getText().toString();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号码");
            return;
        }

        // Only the length is checked here, so any 11-character input passes.
        if (phone.length() != 11) {
            ToastUtils.showToast("请输入合法的手机号码");
            return;
        }

        // With captchas skipped, the voice request goes out at once with no dialog. Otherwise
        // requestSms runs with the flag set, so any captcha popup it leads to opens the voice
        // dialog.
        if (model.getSkipCaptcha().isSkipCaptcha()) {
            requestCheckSms(null, null, null);
        } else {
            captchaRequested = true;
            requestSms(phone);
        }

    }

    // 请求语音验证码（手机号 + 可选的图形验证码）
    private void requestCheckSms(CaptchaDialog2 captchaDialog, PopupCaptchaResponse captchaResponse, String inputCode) {
        // The phone is read again at send time, so an edit made while the captcha dialog is open
        // is what gets sent.
        String phone = view.getUsernameInput().getText().toString();
        AsyncRunner.execute(new CheckSmsTask(this, captchaDialog, CallalinConfig.getCurrentActivity(), captchaResponse, inputCode, phone,
                model.getSkipCaptcha().isSkipCaptcha()));
    }

    private void showVoiceCaptchaTip(Activity currentActivity) {
        // Skips the tip when the task's activity is gone or finishing, because a dialog cannot be
        // shown on it.
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(currentActivity);
        alertDialog.setTitle("获取语音验证码")
                .setMessage("我们将以语音电话的形式告知您验证码，请留意接听呦~");
        alertDialog.setPositiveButton("知道了", null);
        alertDialog.create().show();
    }


    /**
     * Runs the voice-code request through AsyncRunner. The activity is handed to WeakRefCallback
     * and read back with getReferent for the tip dialog.
     */
    private static class CheckSmsTask extends WeakRefCallback {
        private CaptchaDialog2 dialog;
        private String inputCode;
        private String phone;
        private PopupCaptchaResponse captchaResponse;
        private boolean skipCaptcha;
        private SmsLoginApi api = new SmsLoginApi();

        private SmsLoginPresenter2 presenter;

        CheckSmsTask(SmsLoginPresenter2 presenter, CaptchaDialog2 dialog, Activity activity, PopupCaptchaResponse captchaResponse,
                     String inputCode, String phone, boolean skipCaptcha) {
            super(activity);
            this.captchaResponse = captchaResponse;
            this.inputCode = inputCode;
            this.phone = phone;
            this.skipCaptcha = skipCaptcha;
            this.dialog = dialog;
            this.presenter = presenter;
        }

        @Override
        public void onStart() {
            super.onStart();
            if (dialog != null) {
                // Only updated when a captcha dialog is involved; the skip-captcha path has no
                // dialog.
                dialog.getLoadingDialog().setMessage("正在请求验证码...");
            }
        }

        public CheckSmsResponse checkSms() throws Exception {
            // Missing captcha data and input become empty strings, which is what the skip-captcha
            // path sends.
            String captchaId = captchaResponse != null ? captchaResponse.getCaptchaId() : "";
            String inputCode = StringUtils.isNotEmpty(this.inputCode) ? this.inputCode : "";

            return api.checkLoginSmsVoice(phone, captchaId, inputCode, skipCaptcha);
        }

        @Override
        public void onError(Exception e) {
            // Errors act only on the dialog: error code 20011 refreshes its captcha with the
            // server message, posted to the main thread.
            if (dialog != null) {
                dialog.dismissLoading();
                if (e instanceof ApiException) {
                    final ApiException apiException = (ApiException) e;
                    if (apiException.getErrorCode() == 20011) {
                        ToastUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.refreshCaptcha(apiException.getMessage());
                            }
                        });
                    }
                }
            }
        }

        @Override
        public Object doInBackground() throws Exception {
            return checkSms();
        }

        @Override
        public void onSuccess(Object response) {
            onResult((CheckSmsResponse) response);
        }

        public void onResult(CheckSmsResponse response) {
            // The 20-second limit starts only once the server accepts the request, so a failed
            // attempt can be retried at once.
            presenter.lastSendTime = System.currentTimeMillis();
            if (dialog != null) {
                dialog.dismissLoading();
                dialog.dismiss();
            }
            // Hands the response to the base presenter, then shows the voice-call tip on the
            // task's activity if it is still alive.
            presenter.setSmsResponse(response);
            // 提示用户语音验证码将通过电话告知
            presenter.showVoiceCaptchaTip((Activity) getReferent());
        }
    }
}
