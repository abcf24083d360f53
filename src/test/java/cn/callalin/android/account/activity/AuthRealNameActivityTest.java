package cn.callalin.android.account.activity;

import static cn.callalin.android.account.AccountTestSupport.await;
import static cn.callalin.android.account.AccountTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.account.dialog.RealNameConfirmDialog;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Real-name certification: a well-formed name and 18-character ID, confirmed in the dialog, certify
 * the user.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthRealNameActivityTest {

    private static RealNameConfirmDialog confirmDialog(AuthRealNameActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RealNameConfirmDialog) {
                return (RealNameConfirmDialog) fragment;
            }
        }
        return null;
    }

    @Test
    public void confirmedNameAndIdCertifyTheUser() throws Exception {
        Server server = AccountTestSupport.server();
        AccountTestSupport.login(server, "13800000401");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.getInstance().startRealNameAuth(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        AuthRealNameActivity activity = Robolectric.buildActivity(AuthRealNameActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.real_name_et)).setText("张三");
        ((EditText) activity.findViewById(R.id.id_card_number)).setText("110101199001011");
        click(activity.findViewById(R.id.ok_btn));
        assertEquals("请输入合法的证件号码!", ShadowToast.getTextOfLatestToast());
        assertTrue(confirmDialog(activity) == null);

        ((EditText) activity.findViewById(R.id.id_card_number)).setText("11010119900101123X");
        click(activity.findViewById(R.id.ok_btn));
        Dialog confirm = confirmDialog(activity).getDialog();
        click(confirm.findViewById(R.id.ok_btn));
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(AccountManager.getInstance().isCertified());
    }

    @Test
    public void theConfirmDialogOverARecreatedScreenClosesInsteadOfCrashing() throws Exception {
        ActivityController<AuthRealNameActivity> screen = Robolectric.buildActivity(AuthRealNameActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.real_name_et)).setText("张三");
        ((EditText) screen.get().findViewById(R.id.id_card_number)).setText("11010119900101123X");
        click(screen.get().findViewById(R.id.ok_btn));
        assertTrue(confirmDialog(screen.get()) != null);

        screen.recreate();
        await(() -> confirmDialog(screen.get()) == null);
    }
}
