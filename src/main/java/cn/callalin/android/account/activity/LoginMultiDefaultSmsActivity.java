package cn.callalin.android.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.account.AccountInnerHelper;
import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.data.LoginModel;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.account.presenter.SmsLoginPresenter;
import cn.callalin.android.account.presenter.SmsLoginPresenter2;
import cn.callalin.android.account.ui.LoginSmsCommonView;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.framework.core.R;

/**
 * SMS-code login, the screen that every "please log in" prompt opens. SmsLoginPresenter2 drives
 * the form; the password login screen is one tap away.
 */
public class LoginMultiDefaultSmsActivity extends CaptchaActivity {

    public static void start(Context context, LoginSmsModel model) {
        Intent intent = new Intent(context, LoginMultiDefaultSmsActivity.class);
        if (!ActivityUtils.isActivityContext(context)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("__key_extra_model__", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LoginSmsModel model = getBaseModel() instanceof LoginSmsModel ? (LoginSmsModel) getBaseModel() : new LoginSmsModel("");
        final LoginSmsCommonView view = LoginSmsCommonView.newInstance(this);
        setContentView(view);
        ((TextView) findViewById(R.id.title_bar_center)).setText("短信登录");
        view.getUsernameInput().setText(AccountInnerHelper.getLastLoginMobile());
        findViewById(R.id.title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.password_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginModel loginModel = new LoginModel(CheckType.FALSE, model.getFrom()).setSkipAuthRealName(model.isSkipAuthRealName());
                loginModel.setExtraData(model.getExtraData());
                AccountManager.getInstance().startLogin(LoginMultiDefaultSmsActivity.this, loginModel);
            }
        });

        SmsLoginPresenter2 presenter = new SmsLoginPresenter2(view);
        presenter.setCallback(new SmsLoginPresenter.LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfoResponse response, String smsId) {
                AccountInnerHelper.saveLastLoginMobile(view.getUsernameInput().getText().toString());
            }
        });
        presenter.bindModel(model);
    }

    @Override
    public String getStatName() {
        return "手机号短信登录页";
    }
}
