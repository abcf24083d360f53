package cn.callalin.android.account.activity;

import static cn.callalin.android.account.AccountTestSupport.await;
import static cn.callalin.android.account.AccountTestSupport.click;
import static cn.callalin.android.account.AccountTestSupport.outbox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.account.api.SetPasswordApi;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.data.LoginModel;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.server.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screens that "please log in" opens: SMS code (behind an image captcha) and password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Server server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }


    private <T extends android.app.Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void smsLoginSendsACodeBehindTheCaptchaAndLogsIn() throws Exception {
        AccountManager.getInstance().startSmsLogin(app, new LoginSmsModel("test"));
        LoginMultiDefaultSmsActivity activity = open(LoginMultiDefaultSmsActivity.class);
        ((EditText) activity.findViewById(R.id.username_input)).setText("13800000201");
        click(activity.findViewById(R.id.btn_resend_input));
        AccountTestSupport.answerCaptcha(server, activity);
        await(() -> !activity.findViewById(R.id.btn_resend_input).isEnabled());

        ((EditText) activity.findViewById(R.id.code_input)).setText("000000");
        click(activity.findViewById(R.id.ok_btn));
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountManager.getInstance().isLoggedIn());

        ((EditText) activity.findViewById(R.id.code_input)).setText(outbox(server, "13800000201"));
        click(activity.findViewById(R.id.ok_btn));
        await(() -> AccountManager.getInstance().isLoggedIn() && activity.isFinishing());
        assertEquals("13800000201", AccountManager.getInstance().getUser().getPhone());
        assertEquals(BindThirdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordLoginChecksThePassword() throws Exception {
        AccountTestSupport.login(server, "13800000202");
        SetPasswordApi api = new SetPasswordApi();
        CheckSmsResponse sms = api.checkSetPhone("13800000202");
        String token = api.verifySetPasswordSms(sms.getSmsId(), outbox(server, "13800000202"));
        api.submitSetPassword("secret1", sms.getSmsId(), token);
        AccountManager.getInstance().logout();

        AccountManager.getInstance().startLogin(app, new LoginModel(CheckType.FALSE, "test"));
        LoginActivity activity = open(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.username_input)).setText("13800000202");
        ((EditText) activity.findViewById(R.id.password)).setText("secret2");
        click(activity.findViewById(R.id.ok_btn));
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountManager.getInstance().isLoggedIn());

        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        click(activity.findViewById(R.id.ok_btn));
        await(() -> AccountManager.getInstance().isLoggedIn() && activity.isFinishing());
        assertTrue(AccountManager.getInstance().getUser().isPasswordSet());
    }
}
