/*
 * Runs an SMS-code login screen in three stages. The resend control fetches a popup captcha, a
 * SmsCheckDialog built from it sends the SMS, and the OK control logs in with the returned sms id
 * and the typed code. smsResponse links the stages: it is set when the dialog reports success, it
 * starts a countdown that locks resend, and it must exist before login runs. CaptchaFetchTask and
 * LoginTask do the background work and call back into the presenter. A successful login stores the
 * user, notifies the optional LoginCallback and may open binding or real-name screens.
 */
package cn.callalin.android.account.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.callalin.android.account.AccountInnerHelper;
import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.activity.BaseAccountActivity;
import cn.callalin.android.account.activity.BindThirdActivity;
import cn.callalin.android.account.api.SmsLoginApi;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.account.common.ButtonStateWatcher;
import cn.callalin.android.account.common.CountdownHandler;
import cn.callalin.android.account.common.CountdownListener;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.account.dialog.SmsCheckDialog;
import cn.callalin.android.account.ui.LoadingDialog;
import cn.callalin.android.account.ui.SmsLoginView;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.api.callback.WeakRefCallback;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;

public class SmsLoginPresenter<V extends SmsLoginView, M extends LoginSmsModel> extends BasePresenter2<V, M>
        implements CountdownListener {

    private M model;
    private Button resendButton;
    private EditText phoneInput;
    private EditText codeInput;
    private Button okButton;

    private CheckSmsResponse smsResponse;
    /**
     * The presenter itself is the countdown listener and gets onTick and onFinish.
     */
    private CountdownHandler timer = new CountdownHandler(this);

    /**
     * Optional; LoginTask reads it directly and skips the call when it is null.
     */
    private LoginCallback callback;

    public SmsLoginPresenter(V view) {
        super(view);
        // Controls are taken from the view in the constructor, so the view must already provide
        // them; their click listeners are attached later in bindModel.
        bindView(view);
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    private void bindView(V view) {
        resendButton = view.getResendInput();
        phoneInput = view.getUsernameInput();
        codeInput = view.getCodeInput();
        okButton = view.getOkBtn();

        // ButtonStateWatcher links the OK control to the phone field only; an empty code is caught
        // in login instead.
        phoneInput.addTextChangedListener(new ButtonStateWatcher(phoneInput, okButton));
    }

    @Override
    public void bindModel(M model) {
        this.model = model;
        // A preset phone number fills the field and puts the cursor at its end, e.g. an 11-digit
        // number sets the selection to 11.
        if (StringUtils.isNotEmpty(model.getPhoneNumber())) {
            phoneInput.setText(model.getPhoneNumber());
            phoneInput.setSelection(model.getPhoneNumber().length());
        }


        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    protected void sendSms() {
        String phone = phoneInput.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号码");
            return;
        }
        // Only the length is checked, so any 11 characters pass while 10 or 12 are rejected.
        if (phone.length() != 11) {
            ToastUtils.showToast("请输入合法的手机号码");
            return;
        }
        requestSms(phone);
        // The event is logged only after the request is queued, so rejected input logs nothing.
        AuthUtils.onEvent("手机号短信登录页-点击短信验证");
    }

    // 1. 请求手机验证码
    void requestSms(String phone) {
        // The task's activity comes from CallalinConfig, but the captcha dialog later needs the
        // view's context to be a FragmentActivity.
        AsyncRunner.execute(new CaptchaFetchTask(this, CallalinConfig.getCurrentActivity(), phone));
    }

    // 2. 显示手机验证码对话框
    protected void showCaptchaDialog(PopupCaptchaResponse response) {
        String phone = phoneInput.getText().toString();
        // When the view's context is not a FragmentActivity, no dialog appears and no SMS can be
        // requested.
        if (view.getContext() instanceof FragmentActivity) {
            SmsCheckDialog.showSmsCheck(
                    ((FragmentActivity) view.getContext()).getSupportFragmentManager(),
                    response, phone, model.getSkipCaptcha().isSkipCaptcha(),
                    new SmsCheckDialog.OnSmsCheckListener() {
                        @Override
                        public void onCheckSuccess(CheckSmsResponse response) {
                            // The dialog's success response replaces smsResponse and restarts the
                            // countdown.
                            onSmsSent(response);
                        }
                    });
        }
    }

    // 3. 手机号短信登录
    private void login() {
        // Login needs a completed SMS step, because the sms id comes from smsResponse.
        if (smsResponse == null) {
            ToastUtils.showToast("请先请求验证码");
            return;
        }

        String captchaCode = codeInput.getText().toString();
        String phone = phoneInput.getText().toString();

        if (StringUtils.isEmpty(captchaCode)) {
            ToastUtils.showToast("请输入验证码");
            return;
        }

        // The phone number is read now rather than when the SMS was requested, and it is sent with
        // the stored sms id.
        AsyncRunner.execute(new LoginTask(this, CallalinConfig.getCurrentActivity(), smsResponse.getSmsId(), captchaCode, phone));
        AuthUtils.onEvent("手机号短信登录页-点击登录");
    }

    private void onSmsSent(CheckSmsResponse response) {
        smsResponse = response;
        startCountdown();
    }

    /**
     * Sets the response without starting the countdown, unlike onSmsSent.
     */
    protected void setSmsResponse(CheckSmsResponse response) {
        this.smsResponse = response;
    }

    private void startCountdown() {
        // The length comes from the response's getRestSeconds; onSmsSent sets smsResponse before
        // calling this.
        timer.start(smsResponse.getRestSeconds());
    }

    protected void updateCountdown(int second) {
        Button resendButton = this.resendButton;
        // Positive seconds lock resend and show the time left, e.g. 45 gives 重新获取45s. Zero or less
        // unlocks it, restores the send label and logs a timeout event.
        if (second > 0) {

            resendButton.setEnabled(false);
            resendButton.setText("重新获取" + second + "s");
        } else {
            resendButton.setEnabled(true);
            resendButton.setText("发送验证码");
            AuthUtils.onEvent("登录_短信登录_停留超时");
        }
    }

    @Override
    public void onTick(int second) {
        updateCountdown(second);
    }

    @Override
    public void onFinish() {
        // Finishing counts as a zero-second tick, which unlocks the resend control.
        updateCountdown(0);
    }

    private static class CaptchaFetchTask extends WeakRefCallback {

        private SmsLoginApi api = new SmsLoginApi();
        private String phone;
        private SmsLoginPresenter presenter;
        private LoadingDialog dialog;

        private CaptchaFetchTask(SmsLoginPresenter presenter, Activity activity, String phone) {
            super(activity);
            this.phone = phone;
            this.presenter = presenter;
            dialog = new LoadingDialog(activity);
        }

        @Override
        public void onStart() {
            super.onStart();
            dialog.show("正在请求验证码...");
        }

        public PopupCaptchaResponse fetchCaptcha() throws Exception {
            return api.requestLoginCaptcha();
        }

        public void handleCaptcha(PopupCaptchaResponse response) {
            dialog.dismiss();
            presenter.showCaptchaDialog(response);
        }

        @Override
        public void onSuccess(Object o) {
            handleCaptcha((PopupCaptchaResponse) o);
        }

        @Override
        public void onError(Exception e) {
            // Closes the loading dialog and toasts the exception message, or a generic
            // network-failure text when the message is empty.
            super.onError(e);
            dialog.dismiss();
            String m = e.getMessage();
            ToastUtils.showToast(StringUtils.isEmpty(m) ? "网络连接失败" : m);
        }

        @Override
        public Object doInBackground() throws Exception {
            return fetchCaptcha();
        }
    }

    private static class LoginTask extends WeakRefCallback {

        private SmsLoginApi userInfoApi = new SmsLoginApi();
        private String phone;
        private String smsId;
        private String smsCode;
        private LoadingDialog dialog;
        SmsLoginPresenter presenter;

        LoginTask(SmsLoginPresenter presenter, Activity activity, String smsId, String smsCode, String phone) {
            super(activity);
            this.phone = phone;
            this.smsId = smsId;
            this.smsCode = smsCode;
            dialog = new LoadingDialog(activity);
            this.presenter = presenter;
        }

        @Override
        public void onStart() {
            super.onStart();
            dialog.show("正在请求登录...");
        }

        public UserInfoResponse login() throws Exception {
            return userInfoApi.loginWithSms(smsId, smsCode, phone);
        }

        public void handleLoginSuccess(UserInfoResponse response) {
            dialog.dismiss();

            // The user is stored first, before the event, the callback and any follow-up screen.
            AccountInnerHelper.setUser(response, presenter.model);

            AuthUtils.onEvent("手机号短信登录页-登录成功");

            if (presenter.callback != null) {
                presenter.callback.onLoginSuccess(response, smsId);
            }

            // 判断是否需要 自动 弹窗 绑定第三方
            Activity activity = (Activity) this.getReferent();
            // Follow-up screens open only while the referenced activity exists and is not
            // destroyed.
            if (activity != null && !activity.isDestroyed()) {
                // Third-party binding comes first: when it is shown the method returns, and
                // real-name authentication is not started here.
                if (AuthUtils.isBindThirdShown(activity, response)) {
                    Intent intent = new Intent(activity, BindThirdActivity.class);
                    // The model goes into the intent only when the activity is not a
                    // BaseAccountActivity.
                    if (!(activity instanceof BaseAccountActivity)) {
                        intent.putExtra("__key_extra_model__", presenter.model);
                    }
                    activity.startActivity(intent);
                    return;
                }
                // Real-name authentication starts only for an uncertified user whose model does
                // not skip it.
                if (!response.isCertified() && !presenter.model.isSkipAuthRealName()) {
                    // 没有认证过需要实名认证
                    AccountManager.getInstance().startRealNameAuth((Activity) this.getReferent()); // 去实名认证页
                }
            }
        }

        @Override
        public void onSuccess(Object o) {
            handleLoginSuccess((UserInfoResponse) o);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            dialog.dismiss();
            String m = e.getMessage();
            ToastUtils.showToast(StringUtils.isEmpty(m) ? "网络连接失败" : m);
        }

        @Override
        public Object doInBackground() throws Exception {
            return login();
        }
    }

    /**
     * Optional hook told of each successful login, with the response and the sms id used.
     */
    public interface LoginCallback {
        void onLoginSuccess(UserInfoResponse response, String smsId);
    }
}
