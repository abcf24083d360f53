package cn.callalin.android.account.activity;

import static cn.callalin.android.account.AccountTestSupport.await;
import static cn.callalin.android.account.AccountTestSupport.click;
import static cn.callalin.android.account.AccountTestSupport.outbox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.server.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Account safety and the password pages it leads to: set a first password through an SMS code,
 * then change it, which needs the old one.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeActivityTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.server();
    }


    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void setsAFirstPasswordThenChangesIt() throws Exception {
        AccountTestSupport.login(server, "13800000501");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.getInstance().startAccountSafe(host);
        ActivityController<AccountSafeActivity> safeController = Robolectric.buildActivity(AccountSafeActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        AccountSafeActivity safe = safeController.get();
        assertEquals("13800000501", ((TextView) safe.findViewById(R.id.account_text)).getText().toString());
        assertEquals("未设置", ((TextView) safe.findViewById(R.id.password_text)).getText().toString());

        click(safe.findViewById(R.id.password));
        await(() -> shadowOf(safe).peekNextStartedActivity() != null);
        ValidationActivity validation = next(safe, ValidationActivity.class);
        ((EditText) validation.findViewById(R.id.code_input_from_forget_password)).setText(outbox(server, "13800000501"));
        click(validation.findViewById(R.id.btn_ok_from_forget_password));
        await(() -> shadowOf(validation).peekNextStartedActivity() != null);
        SetPasswordActivity setPassword = next(validation, SetPasswordActivity.class);
        ((EditText) setPassword.findViewById(R.id.password)).setText("12345");
        click(setPassword.findViewById(R.id.btn_ok));
        assertEquals("密码应由6-20个字符组成", ShadowToast.getTextOfLatestToast());
        ((EditText) setPassword.findViewById(R.id.password)).setText("first1");
        click(setPassword.findViewById(R.id.btn_ok));
        await(setPassword::isFinishing);
        assertTrue(AccountManager.getInstance().getUser().isPasswordSet());
        shadowOf(safe).receiveResult(shadowOf(safe).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("已设置", ((TextView) safe.findViewById(R.id.password_text)).getText().toString());

        click(safe.findViewById(R.id.password));
        ChangePasswordActivity change = next(safe, ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.old_password)).setText("wrong1");
        ((EditText) change.findViewById(R.id.new_password)).setText("second2");
        click(change.findViewById(R.id.btn_ok));
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) change.findViewById(R.id.old_password)).setText("first1");
        click(change.findViewById(R.id.btn_ok));
        await(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
    }

    @Test
    public void forgotPasswordResetsItThroughAnSmsCodeAndLogsInAgain() throws Exception {
        AccountTestSupport.login(server, "13800000502");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AccountNavigator.openChangePassword(host, 2);
        ChangePasswordActivity change = next(host, ChangePasswordActivity.class);
        click(change.findViewById(R.id.forgot_password_btn));
        await(() -> shadowOf(change).peekNextStartedActivity() != null);
        ValidationActivity validation = next(change, ValidationActivity.class);
        ((EditText) validation.findViewById(R.id.code_input_from_forget_password)).setText(outbox(server, "13800000502"));
        click(validation.findViewById(R.id.btn_ok_from_forget_password));
        await(() -> shadowOf(validation).peekNextStartedActivity() != null);
        SetPasswordActivity setPassword = next(validation, SetPasswordActivity.class);
        String oldToken = AccountManager.getInstance().getUser().getAuthToken();
        ((EditText) setPassword.findViewById(R.id.password)).setText("reset1");
        click(setPassword.findViewById(R.id.btn_ok));
        await(() -> setPassword.isFinishing() && !oldToken.equals(AccountManager.getInstance().getUser().getAuthToken()));
        assertTrue(AccountManager.getInstance().getUser().isPasswordSet());
    }
}
