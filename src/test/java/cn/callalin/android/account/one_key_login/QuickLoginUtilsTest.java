package cn.callalin.android.account.one_key_login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.activity.LoginMultiDefaultSmsActivity;
import cn.callalin.android.account.data.LoginSmsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One-key login on a device without either carrier's service falls back to the SMS login screen,
 * carrying the caller's model.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginUtilsTest {

    private Intent quickLogin(String simOperator) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        Activity host = Robolectric.buildActivity(LoginMultiDefaultSmsActivity.class).setup().get();
        AccountManager.getInstance().startOneKeyLogin(host, new LoginSmsModel("test").setExtraData("x"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        return intent != null ? intent : shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void chinaMobileFallsBackToSmsLogin() {
        Intent intent = quickLogin("46000");
        assertEquals(LoginMultiDefaultSmsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("x", ((LoginSmsModel) intent.getSerializableExtra("__key_extra_model__")).getExtraData());
    }

    @Test
    public void chinaTelecomFallsBackToSmsLogin() {
        Intent intent = quickLogin("46003");
        assertEquals(LoginMultiDefaultSmsActivity.class.getName(), intent.getComponent().getClassName());
    }
}
