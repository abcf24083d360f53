package cn.callalin.android.account.api.interceptor;

import static cn.callalin.android.account.AccountTestSupport.await;
import static cn.callalin.android.account.AccountTestSupport.click;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.account.activity.LoginActivity;
import cn.callalin.android.account.api.SmsLoginApi;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.data.LoginModel;
import cn.callalin.android.account.dialog.CaptchaDialog2;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A server answer with error 30000 pops its captcha over the login screen; once answered, the
 * server takes the login again.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupCaptchaInterceptorTest {

    @Test
    public void repeatedWrongPasswordsAskForTheCaptcha() throws Exception {
        Server server = AccountTestSupport.server();
        AccountManager.getInstance().startLogin(RuntimeEnvironment.getApplication(), new LoginModel(CheckType.FALSE, "test"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.username_input)).setText("13800000301");
        ((EditText) activity.findViewById(R.id.password)).setText("wrong");
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            click(activity.findViewById(R.id.ok_btn));
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(AccountTestSupport.captchaDialog(activity) == null);
        }
        click(activity.findViewById(R.id.ok_btn));
        await(() -> AccountTestSupport.captchaDialog(activity) != null);
        assertNotNull(AccountTestSupport.captchaDialog(activity));

        AccountTestSupport.answerCaptcha(server, activity);
        ShadowToast.reset();
        click(activity.findViewById(R.id.ok_btn));
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void aCaptchaOverARecreatedScreenClosesInsteadOfCrashing() throws Exception {
        AccountTestSupport.server();
        AccountManager.getInstance().startLogin(RuntimeEnvironment.getApplication(), new LoginModel(CheckType.FALSE, "test"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        CaptchaDialog2.showCaptchaDialog(screen.get().getSupportFragmentManager(), new SmsLoginApi().requestLoginCaptcha());
        await(() -> AccountTestSupport.captchaDialog(screen.get()) != null);

        screen.recreate();
        await(() -> screen.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CaptchaDialog2));
    }
}
