/*
 * Screen where the user enters a new password after SMS verification, either to recover a
 * forgotten password (type 1) or to set one (type 2). The launching intent must carry a non-empty
 * SMS id, an SMS token and the type, otherwise the page finishes at once. On confirm,
 * submitPassword checks the length and then runs one of three ActivityTask subclasses through
 * AsyncRunner. Each task's onSuccess records the outcome, sets RESULT_OK and closes the page.
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.RestrictTo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountInnerHelper;
import cn.callalin.android.account.api.ForgotPasswordApi;
import cn.callalin.android.account.api.SetPasswordApi;
import cn.callalin.android.account.api.SmsLoginApi;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.api.task.ActivityTask;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.ClickBinding;
import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.annotation.SystemService;
import cn.callalin.android.core.annotation.ViewInject;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

/**
 * 忘记密码/登录成功设置密码页面
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@PageLayout(name = "account__activity_set_password")
public class SetPasswordActivity extends BaseAccountActivity {


    // 密码设置类型
    private int passwordType;
    // SMS ID
    private String smsId;
    // SMS验证Token
    private String smsToken;
    @ViewInject(name = "title_bar_center")
    private TextView titleView;
    @ViewInject(name = "password")
    private EditText passwordEdit;
    @SystemService
    private InputMethodManager inputMethodManager;
    /**
     * Only the value "__from_login_sms_set_password__" changes behavior: it routes type 2 through
     * the SMS-login API instead of SetPasswordApi.
     */
    private String fromSource;

    @AfterViews
    public void afterViews() {
        if (checkIntentParams()) {
            titleView.setText("设置密码");
            // Opens the keyboard on the password field half a second after the views are bound,
            // and only for a page that passed the intent check.
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(passwordEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500L);
        }
    }

    /**
     * Copies all four extras into fields and returns true only when the page can continue. If the
     * SMS id or token is empty, or the type is neither 1 nor 2, it shows a toast and finishes. For
     * example, an intent built without setPasswordType carries 0 and is rejected.
     */
    private boolean checkIntentParams() {
        boolean valid = false;
        Intent intent = getIntent();
        smsId = intent.getStringExtra("__sms_id__");
        smsToken = intent.getStringExtra("__sms_token__");
        passwordType = intent.getIntExtra("__password_type__", -1);
        fromSource = intent.getStringExtra("__extra_from__");
        if (StringUtils.isEmpty(smsToken) || StringUtils.isEmpty(smsId)) {
            ToastUtils.showToast("非法访问本界面");
            finish();
        } else if (passwordType != 1 &&
                passwordType != 2) {
            // 1: 找回密码, 2: 设置密码
            ToastUtils.showToast("非法的密码设置类型:" + passwordType);
            finish();
        } else {
            valid = true;
        }
        return valid;
    }

    @ClickBinding(names = {
            "title_bar_left",
            "btn_ok",
            "password_eye"
    })
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_left) {
            finish();

        } else if (id == R.id.btn_ok) {
            submitPassword();

        } else if (id == R.id.password_eye) {
            togglePasswordShown(passwordEdit);
        }
    }

    private void submitPassword() {
        final String password = passwordEdit.getText().toString();
        if (StringUtils.isEmpty(password)) {
            ToastUtils.showToast("请输入密码");
            return;
        }
        // Length is counted in Java chars: a 5-character password is rejected, 6 passes, 20 passes
        // and 21 is rejected.
        if (password.length() < 6 || password.length() > 20) {
            ToastUtils.showToast("密码应由6-20个字符组成");
            return;
        }
        // Only types 1 and 2 are handled here; any other value does nothing.
        switch (passwordType) {
            case 1:
                submitForgetPassword(password);
                break;
            case 2:
                submitSetPassword(password);
                break;
        }
    }

    private void submitForgetPassword(String password) {
        AsyncRunner.execute(new FindPasswordTask(this, password, smsId, smsToken));
    }

    private void submitSetPassword(String password) {
        // Both branches send the same password, SMS id and token; only the API behind the task
        // differs.
        if ("__from_login_sms_set_password__".equals(fromSource)) {
            AsyncRunner.execute(new LoginSmsSetPasswordTask(this, password, smsId, smsToken));
        } else {
            AsyncRunner.execute(new SetPasswordTask(this, password, smsId, smsToken));
        }
        // Logged on each confirm click that reaches this point, before the background call has any
        // outcome.
        AuthUtils.onEvent("设置密码页-点击确定并登录");
    }

    @Override
    public String getStatName() {
        return "设置密码页";
    }

    /**
     * Produces the intent that checkIntentParams reads. The type is always written, so an unset
     * type arrives as 0 rather than the -1 default. fromSource is written only when it is
     * non-empty.
     */
    public static class SetPasswordIntentBuilder {

        private int passwordType;
        private String smsId;
        private String smsToken;
        private Context context;
        private String fromSource;

        public SetPasswordIntentBuilder(Context activity) {
            this.context = activity;
        }

        public Intent build() {
            Intent intent = new Intent(context, SetPasswordActivity.class);
            intent.putExtra("__sms_id__", smsId);
            intent.putExtra("__sms_token__", smsToken);
            intent.putExtra("__password_type__", passwordType);
            if (StringUtils.isNotEmpty(fromSource)) {
                intent.putExtra("__extra_from__", fromSource);
            }
            return intent;
        }

        public SetPasswordIntentBuilder setPasswordType(int passwordType) {
            this.passwordType = passwordType;
            return this;
        }

        public SetPasswordIntentBuilder setSmsToken(String smsToken) {
            this.smsToken = smsToken;
            return this;
        }

        public SetPasswordIntentBuilder setSmsId(String smsId) {
            this.smsId = smsId;
            return this;
        }
    }

    /**
     * Type 2 when the page is reached from SMS login. doInBackground signals success only
     * by returning normally.
     */
    private static class LoginSmsSetPasswordTask extends ActivityTask {

        private String smsId;
        private String smsToken;
        private String password;
        private SmsLoginApi api = new SmsLoginApi();

        public LoginSmsSetPasswordTask(SetPasswordActivity activity,
                                       String password,
                                       String smsId,
                                       String smsToken) {
            super(activity, "设置密码");
            this.password = password;
            this.smsId = smsId;
            this.smsToken = smsToken;
        }

        @Override
        public Object doInBackground() throws Exception {
            api.setPasswordBySms(password, smsId, smsToken);
            return Boolean.TRUE;
        }

        @Override
        public void onSuccess(Object o) {
            // Marks the account as having a password set, then closes the page with RESULT_OK.
            Boolean result = (Boolean) o;
            if (result != null && result) {
                SetPasswordActivity activity = (SetPasswordActivity) getActivity();
                AccountInnerHelper.updatePasswordSet(true);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    /**
     * Type 2 reached from any source other than SMS login. Result handling matches the SMS-login
     * task, but the call goes through SetPasswordApi.
     */
    private static class SetPasswordTask extends ActivityTask {

        private String smsId;
        private String smsToken;
        private String password;
        private SetPasswordApi api = new SetPasswordApi();

        public SetPasswordTask(SetPasswordActivity activity,
                               String password,
                               String smsId,
                               String smsToken) {
            super(activity, "设置密码");
            this.password = password;
            this.smsId = smsId;
            this.smsToken = smsToken;
        }

        @Override
        public Object doInBackground() throws Exception {
            api.submitSetPassword(password, smsId, smsToken);
            return Boolean.TRUE;
        }

        @Override
        public void onSuccess(Object o) {
            Boolean result = (Boolean) o;
            if (result != null && result) {
                SetPasswordActivity activity = (SetPasswordActivity) getActivity();
                AccountInnerHelper.updatePasswordSet(true);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    /**
     * Type 1. The recovery API returns a UserInfoResponse, which onSuccess passes to
     * AccountInnerHelper.handleLoginResult together with the page's base model. It then logs a
     * login-success event before closing the page with RESULT_OK.
     */
    private static class FindPasswordTask extends ActivityTask {

        private String smsId;
        private String smsToken;
        private String password;
        private ForgotPasswordApi api = new ForgotPasswordApi();

        public FindPasswordTask(SetPasswordActivity activity,
                                String password,
                                String smsId,
                                String smsToken) {
            super(activity, "设置密码");
            this.password = password;
            this.smsId = smsId;
            this.smsToken = smsToken;
        }

        @Override
        public Object doInBackground() throws Exception {
            return api.submitForgotPassword(password, smsId, smsToken);
        }

        @Override
        public void onSuccess(Object o) {
            // Unlike the other two tasks, this one does no Boolean check: the response is handed
            // on exactly as the API returned it.
            UserInfoResponse result = (UserInfoResponse) o;
            SetPasswordActivity activity = (SetPasswordActivity) getActivity();
            AccountInnerHelper.handleLoginResult(activity, activity.getBaseModel(), result);
            AuthUtils.onEvent("找回密码-登录成功");
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
