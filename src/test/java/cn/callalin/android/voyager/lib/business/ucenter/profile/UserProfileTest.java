package cn.callalin.android.voyager.lib.business.ucenter.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.ucenter.UserApi;
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Edit my profile from the "Me" tab: a new nickname and gender show on the page and are saved on
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private Server server;

    @After
    public void stop() {
        server.stop();
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void editNicknameAndGender() throws Exception {
        server = TestSupport.startServer();
        TestSupport.useThisTestsApplication();
        AccountTestSupport.login(server, "13900001262");

        Intent me = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentContainerActivity.PageParam().fragmentClass(UserCenterFragment.class.getName()));
        Activity home = Robolectric.buildActivity(FragmentContainerActivity.class, me).setup().get();
        TestSupport.await(() -> home.findViewById(R.id.imgEditInfo).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.imgEditInfo).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, next).setup().get();

        profile.findViewById(R.id.setting_item_nick_name).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        FragmentContainerActivity editor = Robolectric.buildActivity(FragmentContainerActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et)).setText("山风");
        findText(editor.getWindow().getDecorView(), "保存").performClick();
        shadowOf(profile).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        profile.findViewById(R.id.setting_item_gender).performClick();
        Dialog genders = ShadowDialog.getLatestDialog();
        ListView choices = genders.findViewById(R.id.dialog_btn_box);
        View female = choices.getAdapter().getView(1, null, choices);
        assertEquals("女", ((TextView) female).getText().toString());
        female.performClick();

        TestSupport.await(() -> findText(profile.getWindow().getDecorView(), "山风") != null);
        TestSupport.await(() -> "山风".equals(new UserApi().fetchUserInfo().nickName)
                && new UserApi().fetchUserInfo().gender == 1);
        assertEquals("山风", AccountManager.getInstance().getUser().getNickname());
    }
}
