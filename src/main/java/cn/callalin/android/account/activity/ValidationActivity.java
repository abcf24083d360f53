/*
 * Shared SMS-code verification screen for several account flows. The flow is chosen by the integer
 * "__from__" extra, values 2 through 7, and flow-specific work is delegated to a ValidationHandler
 * built in initFlowHandler. afterViews requires a CheckSmsResponse extra and lets the handler vet
 * the intent. It then shows either a fixed mobile or a mobile input field, and either the
 * forget-password panel (type 4) or the standard one. The stored response drives an optional
 * delayed auto-fill of the code and a CountdownHandler whose ticks update the resend and
 * voice-code buttons. Submitting passes the response's SMS id and the typed code back to the
 * handler.
 */
package cn.callalin.android.account.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.RestrictTo;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.activity.handler.BindMobileHandler;
import cn.callalin.android.account.activity.handler.ChangeMobileHandler;
import cn.callalin.android.account.activity.handler.ForgetPasswordHandler;
import cn.callalin.android.account.activity.handler.RebindUserHandler;
import cn.callalin.android.account.activity.handler.RebuildRegisterHandler;
import cn.callalin.android.account.activity.handler.UnregisterHandler;
import cn.callalin.android.account.activity.handler.ValidationHandler;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.account.common.CountdownHandler;
import cn.callalin.android.account.common.CountdownListener;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.ClickBinding;
import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.annotation.SystemService;
import cn.callalin.android.core.annotation.ViewInject;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

/**
 * 验证页
 * <p/>
 * 包含通用验证逻辑
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@PageLayout(name = "account__activity_validation")
public class ValidationActivity extends BaseAccountActivity implements CountdownListener {

    /**
     * Latest SMS request result. applyCheckResponse or storeCheckResponse replaces it, and its SMS
     * id must be non-empty before a code can be submitted.
     */
    private CheckSmsResponse checkResponse;
    private String mobile;
    @ViewInject(name = "title_bar_center")
    private TextView titleText;
    @ViewInject(name = "panel_show_username")
    private View panelShowUsername;
    @ViewInject(name = "panel_input_username")
    private View panelInputUsername;
    @ViewInject(name = "reg_username_show")
    private TextView usernameShow;
    @ViewInject(name = "username_input")
    private EditText usernameInput;
    @ViewInject(name = "change_mobile")
    private TextView changeMobile;
    @ViewInject(name = "check_from_forget_password")
    private View checkFromForgetPassword;
    @ViewInject(name = "check_from")
    private View checkFromView;
    @ViewInject(name = "finished_text")
    private TextView finishedText;
    @ViewInject(name = "phone_number_from_forget_password")
    private TextView phoneNumberFromForgetPassword;
    @ViewInject(name = "code_input")
    private EditText codeInput;
    @ViewInject(name = "code_input_from_forget_password")
    private EditText codeInputFromForgetPassword;
    @ViewInject(name = "btn_send_voice_code")
    private TextView btnGetVoiceCode;
    @ViewInject(name = "btn_resend_input")
    private Button resendInput;
    @ViewInject(name = "ok_btn")
    private Button okBtn;
    @ViewInject(name = "btn_resend_input_from_forget_password")
    private Button btnResendInputFromForgetPassword;
    @ViewInject(name = "btn_ok_from_forget_password")
    private Button btnOkFromForgetPassword;
    @ViewInject(name = "bind_title_view")
    private View bindTitleView;
    /**
     * Flow selector from the intent, default 2. Value 4 switches to the forget-password widgets.
     * Only 2 shows the bind title, the voice-code link and the exit confirmation. Value 6 skips
     * the automatic keyboard.
     */
    private int fromType;
    /**
     * Reports back through onTick and onFinish on this activity.
     */
    private CountdownHandler smsPresenter = new CountdownHandler(this);
    private ValidationHandler flowHandler;
    @SystemService
    private InputMethodManager inputMethodManager;
    /**
     * Time of the last accepted voice-code request, used for the 20-second throttle in onClicked.
     */
    private long lastVoiceCodeTime = 0L;

    @AfterViews
    public void afterViews() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("__title__");
        if (StringUtils.isEmpty(title)) {
            title = "验证手机";
        }
        titleText.setText(title);
        fromType = intent.getIntExtra("__from__", 2);
        CheckSmsResponse response = (CheckSmsResponse) intent.getSerializableExtra("__check_sms_response");
        if (response == null) {
            ToastUtils.showToast("非法的请求");
            finish();
            return;
        }
        // The handler must exist before checkIntent runs, because the handler decides whether the
        // intent is acceptable.
        initFlowHandler();
        if (!flowHandler.checkIntent(intent)) {
            finish();
            return;
        }

        String finishText = intent.getStringExtra("__description__");
        finishedText.setText(finishText);
        // Applied only after the handler accepted the intent, so auto-fill and the countdown start
        // only on a page that stays open.
        applyCheckResponse(response);
        mobile = intent.getStringExtra("__mobile__");
        // Holds the field to focus: the code input when the mobile is known, otherwise the
        // username input.
        final EditText[] focusTarget = new EditText[1];
        if (StringUtils.isNotEmpty(mobile)) {
            panelShowUsername.setVisibility(View.VISIBLE);
            panelInputUsername.setVisibility(View.GONE);
            usernameShow.setText(mobile);
            focusTarget[0] = codeInput;
        } else {
            panelShowUsername.setVisibility(View.GONE);
            panelInputUsername.setVisibility(View.VISIBLE);
            focusTarget[0] = usernameInput;
        }
        if (fromType != 6) {
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(focusTarget[0], InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500L);
        }

        if (fromType != 4) {
            checkFromForgetPassword.setVisibility(View.GONE);
            checkFromView.setVisibility(View.VISIBLE);
        } else {
            checkFromForgetPassword.setVisibility(View.VISIBLE);
            checkFromView.setVisibility(View.GONE);
            phoneNumberFromForgetPassword.setText("验证码已经下发至 " + mobile);
        }

        if (fromType != 2) {
            bindTitleView.setVisibility(View.GONE);
        } else {
            bindTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * <pre>
     * 应用SMS验证请求结果
     * </pre>
     */
    public void applyCheckResponse(CheckSmsResponse response) {
        this.checkResponse = response;
        autoFillSmsCode();
    }

    /**
     * 仅记录CheckResponse，不应用这个CheckResponse
     */
    public void storeCheckResponse(CheckSmsResponse response) {
        this.checkResponse = response;
    }

    public CheckSmsResponse getCheckResponse() {
        return checkResponse;
    }

    /**
     * The mobile from the intent wins; without it, whatever the user typed in the username field
     * is returned.
     */
    public String getInputMobile() {
        return StringUtils.isEmpty(mobile) ? usernameInput.getText().toString() : mobile;
    }

    private void initFlowHandler() {
        switch (fromType) {
            case 2:
                flowHandler = new BindMobileHandler(this);
                break;
            case 3:
                // Only the change-mobile flow reads these extra session values from the intent.
                String sessionId = getIntent().getStringExtra("__change_phone_session_id__");
                int changeType = getIntent().getIntExtra("__change_phone_type__", 0);
                flowHandler = new ChangeMobileHandler(this, sessionId, changeType);
                break;
            case 4:
                flowHandler = new ForgetPasswordHandler(this);
                break;
            case 5:
                flowHandler = new UnregisterHandler(this);
                break;
            case 6:
                flowHandler = new RebuildRegisterHandler(this);
                // Only the rebuild-register flow shows the change-mobile link. It opens the
                // change-phone page with request code 1317, and that result reaches the handler
                // through onActivityResult.
                changeMobile.setVisibility(View.VISIBLE);
                break;
            case 7:
                flowHandler = new RebindUserHandler(this);
                break;
        }
    }

    /**
     * Example: with 45 seconds left, the button is disabled and reads "重新获取45s". At 0, which
     * onFinish also sends, it is re-enabled as "发送验证码". The voice-code link is refreshed on every
     * call.
     */
    private void updateResendButton(int restSeconds) {
        final Button btn = fromType != 4 ? resendInput : btnResendInputFromForgetPassword;
        if (restSeconds > 0) {
            btn.setEnabled(false);
            btn.setText("重新获取" + restSeconds + "s");
        } else {
            btn.setEnabled(true);
            btn.setText("发送验证码");
        }
        updateVoiceCodeButton(restSeconds);
    }

    private void updateVoiceCodeButton(int restSeconds) {
        if (fromType != 2) {
            btnGetVoiceCode.setVisibility(View.GONE);
            return;
        }
        // For a 60-second countdown, the voice link appears at 29 seconds left and stays visible.
        // The visibility checks make the analytics event fire once per appearance rather than on
        // every tick.
        if (restSeconds < 30) {
            if (btnGetVoiceCode.getVisibility() != View.VISIBLE) {
                btnGetVoiceCode.setText(Html.fromHtml("收不到验证码？试试<font color='#1DACF9'><u>语音验证码</u></font>"));
                btnGetVoiceCode.setVisibility(View.VISIBLE);
                AuthUtils.onEvent("绑定手机页-出现语音验证");
            }
        } else {
            if (btnGetVoiceCode.getVisibility() != View.GONE) {
                btnGetVoiceCode.setVisibility(View.GONE);
            }
        }
    }

    @ClickBinding(names = {
            "title_bar_left",
            "btn_resend_input",
            "ok_btn",
            "btn_send_voice_code",
            "change_mobile",
            "username_clear",
            "btn_ok_from_forget_password",
            "btn_resend_input_from_forget_password"
    })
    public void onClicked(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_left) {
            confirmExit();

        } else if (id == R.id.btn_resend_input
                || id == R.id.btn_resend_input_from_forget_password) {
            // Both resend buttons ask the handler to resend and hide the voice link; a later
            // countdown tick below 30 seconds shows it again.
            onVoiceCodeClicked(v);

        } else if (id == R.id.ok_btn || id == R.id.btn_ok_from_forget_password) {
            submitSmsCode();

        } else if (id == R.id.username_clear) {
            usernameInput.setText("");

        } else if (id == R.id.change_mobile) {
            AccountManager.getInstance().startChangePhone(this, 1317);

        } else if (id == R.id.btn_send_voice_code) {
            // Allows one voice-code request per 20000 ms: a tap 15 seconds after the last accepted
            // one only shows a toast. The click event is logged either way.
            if(System.currentTimeMillis()-lastVoiceCodeTime>=20000L) {
                flowHandler.onVoiceCodeClick(v);
                lastVoiceCodeTime = System.currentTimeMillis();
            } else {
                ToastUtils.showToast("您操作太频繁了，请稍后再试");
            }
            AuthUtils.onEvent("绑定手机页-点击语音验证");
        }
    }

    /**
     * Auto-fill runs only when the check type is not TRUE and the response carries a code. It
     * fills both code fields after getDelay seconds, so a delay of 3 posts at 3000 ms. If the type
     * is not TRUE and there is no code, the method returns before starting the countdown. In every
     * other case the countdown starts from getRestSeconds.
     */
    public void autoFillSmsCode() {
        if (checkResponse.getCheckType() != CheckType.TRUE) {
            if (StringUtils.isEmpty(checkResponse.getSmsCode())) {
                return;
            } else {
                // 延迟后自动填入下发的验证码
                long delay = checkResponse.getDelay();
                ToastUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the code again when the runnable fires, so a response stored in
                        // the meantime is the one that gets filled in.
                        String smsCode = checkResponse.getSmsCode();
                        codeInput.setText(smsCode);
                        codeInput.setSelection(smsCode.length());
                        codeInputFromForgetPassword.setText(smsCode);
                        codeInputFromForgetPassword.setSelection(smsCode.length());
                    }
                }, delay * 1000);
            }
        }
        final int restSeconds = checkResponse.getRestSeconds();
        smsPresenter.start(restSeconds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result, including request 1317 from the change-phone page, goes straight
        // to the flow handler.
        flowHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 重新获取验证码按钮的点击
     */
    private void onVoiceCodeClicked(View v) {
        flowHandler.onResendClick(v);
        btnGetVoiceCode.setVisibility(View.GONE);
    }

    /**
     * 提交SMS验证码
     */
    private void submitSmsCode() {
        String smsCode;
        if (fromType != 4) {
            smsCode = codeInput.getText().toString();
        } else {
            smsCode = codeInputFromForgetPassword.getText().toString();
        }
        // The SMS id is checked before the typed code, so an empty code with no request yet
        // reports the missing request.
        if (checkResponse == null || StringUtils.isEmpty(checkResponse.getSmsId())) {
            ToastUtils.showToast("请先请求验证码");
            return;
        }
        if (StringUtils.isEmpty(smsCode)) {
            ToastUtils.showToast("请输入验证码");
            return;
        }
        flowHandler.submitCode(checkResponse.getSmsId(), smsCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the title-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        // Only the bind-mobile flow asks before leaving. The dialog is not cancelable, so the user
        // must pick a button: "继续绑定" only logs and stays on the page, while "重新登录" logs and
        // finishes. Other flows finish at once.
        if (2 == fromType) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示")
                    .setMessage("为了您的账号安全建议绑定手机号");
            builder.setCancelable(false);
            builder.setPositiveButton("继续绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AuthUtils.onEvent("绑定手机页-弹窗-继续绑定");
                }
            });
            builder.setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AuthUtils.onEvent("绑定手机页-弹窗-重新登录");
                    finish();
                }
            });
            builder.create().show();
        } else {
            finish();
        }

    }

    @Override
    public String getStatName() {
        return "验证手机页";
    }

    @Override
    public void onTick(int restSeconds) {
        updateResendButton(restSeconds);
    }

    @Override
    public void onFinish() {
        updateResendButton(0);
    }

    /**
     * Produces the intent that afterViews reads. fromType is always written, so an unset type
     * arrives as 0 rather than the default 2. The response, title, mobile and description are
     * added only when set, and without a response the page finishes immediately.
     */
    public static class ValidationIntentBuilder {
        private CheckSmsResponse checkResponse;
        private int fromType;
        private String title;
        private String mobile;
        private String description;
        private Context context;

        public ValidationIntentBuilder(Context activity) {
            this.context = activity;
        }

        public Intent build() {
            Intent intent = new Intent(context, ValidationActivity.class);
            if (checkResponse != null) {
                intent.putExtra("__check_sms_response", checkResponse);
            }
            intent.putExtra("__from__", fromType);
            if (StringUtils.isNotEmpty(title)) {
                intent.putExtra("__title__", title);
            }
            if (StringUtils.isNotEmpty(mobile)) {
                intent.putExtra("__mobile__", mobile);
            }
            if (StringUtils.isNotEmpty(description)) {
                intent.putExtra("__description__", description);
            }
            return intent;
        }

        public ValidationIntentBuilder setCheckResponse(CheckSmsResponse checkResponse) {
            this.checkResponse = checkResponse;
            return this;
        }

        public ValidationIntentBuilder setFromType(int fromType) {
            this.fromType = fromType;
            return this;
        }

        public ValidationIntentBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ValidationIntentBuilder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public ValidationIntentBuilder setDescription(String description) {
            this.description = description;
            return this;
        }
    }

}
