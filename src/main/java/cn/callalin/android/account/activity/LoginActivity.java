package cn.callalin.android.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountInnerHelper;
import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.PasswordLoginApi;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.api.task.ActivityTask;
import cn.callalin.android.account.data.LoginModel;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

/**
 * Phone and password login (PasswordLoginApi). Repeated wrong passwords make the server ask for a
 * captcha, which PopupCaptchaInterceptor shows over this screen.
 */
public class LoginActivity extends CaptchaActivity {

    private EditText phoneInput;
    private EditText passwordInput;

    public static void start(Context context, LoginModel model) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!ActivityUtils.isActivityContext(context)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("__key_extra_model__", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account__activity_login);
        ((TextView) findViewById(R.id.title_bar_center)).setText("密码登录");
        phoneInput = (EditText) findViewById(R.id.username_input);
        passwordInput = (EditText) findViewById(R.id.password);
        phoneInput.setText(AccountInnerHelper.getLastLoginMobile());
        findViewById(R.id.title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.sms_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager.getInstance().startSmsLogin(LoginActivity.this, new LoginSmsModel(getFrom())
                        .setSkipAuthRealName(getBaseModel() != null && getBaseModel().isSkipAuthRealName())
                        .setExtraData(getBaseModel() != null ? getBaseModel().getExtraData() : null));
            }
        });
    }

    private String getFrom() {
        return getBaseModel() instanceof LoginModel ? ((LoginModel) getBaseModel()).getFrom() : "";
    }

    private void login() {
        final String phone = phoneInput.getText().toString();
        final String password = passwordInput.getText().toString();
        if (phone.length() != 11) {
            ToastUtils.showToast("请输入合法的手机号码");
        } else if (StringUtils.isEmpty(password)) {
            ToastUtils.showToast("请输入密码");
        } else {
            AsyncRunner.execute(new ActivityTask(this, "登录") {
                @Override
                public Object doInBackground() throws Exception {
                    return new PasswordLoginApi().loginWithPassword(phone, password, getFrom(), "");
                }

                @Override
                public void onSuccess(Object user) {
                    AccountInnerHelper.saveLastLoginMobile(phone);
                    AuthUtils.onEvent("密码登录页-登录成功");
                    AccountInnerHelper.handleLoginResult(LoginActivity.this, getBaseModel(), (UserInfoResponse) user);
                }
            });
        }
    }

    @Override
    public String getStatName() {
        return "密码登录页";
    }
}
