package cn.callalin.android.account.activity;

import static cn.callalin.android.account.AccountTestSupport.await;
import static cn.callalin.android.account.AccountTestSupport.click;
import static cn.callalin.android.account.AccountTestSupport.outbox;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.account.api.CertifiedApi;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Changing phone by identity: the real-name data gives a session, and the new phone's code,
 * requested behind a captcha, moves the account to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTransferActivityTest {

    @Test
    public void identityCheckThenNewPhoneCodeChangesThePhone() throws Exception {
        Server server = AccountTestSupport.server();
        AccountTestSupport.login(server, "13800000601");
        new CertifiedApi().submitCertified("张三", "11010119900101123X");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.getInstance().startChangePhone(host, 3);
        ChangePhoneTransferActivity transfer = Robolectric.buildActivity(ChangePhoneTransferActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        click(transfer.findViewById(R.id.to_auth_real_name));
        ShadowActivity.IntentForResult checkIntent = shadowOf(transfer).getNextStartedActivityForResult();
        CheckUserActivity check = Robolectric.buildActivity(CheckUserActivity.class, checkIntent.intent).setup().get();
        ((EditText) check.findViewById(R.id.real_name)).setText("李四");
        ((EditText) check.findViewById(R.id.id_card_number)).setText("11010119900101123X");
        click(check.findViewById(R.id.ok_btn));
        await(() -> "身份信息与实名认证不符".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) check.findViewById(R.id.real_name)).setText("张三");
        click(check.findViewById(R.id.ok_btn));
        await(check::isFinishing);
        shadowOf(transfer).receiveResult(checkIntent.intent, Activity.RESULT_OK, shadowOf(check).getResultIntent());

        Intent confirmIntent = shadowOf(transfer).getNextStartedActivityForResult().intent;
        ValidationActivity validation = Robolectric.buildActivity(ValidationActivity.class, confirmIntent).setup().get();
        ((EditText) validation.findViewById(R.id.username_input)).setText("13900000601");
        click(validation.findViewById(R.id.btn_resend_input));
        AccountTestSupport.answerCaptcha(server, validation);
        ((EditText) validation.findViewById(R.id.code_input)).setText(outbox(server, "13900000601"));
        click(validation.findViewById(R.id.ok_btn));
        await(validation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(validation).getResultCode());
        assertEquals("13900000601", AccountManager.getInstance().getUser().getPhone());
    }
}
