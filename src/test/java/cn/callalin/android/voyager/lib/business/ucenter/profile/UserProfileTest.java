package cn.callalin.android.voyager.lib.business.ucenter.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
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
import cn.callalin.android.voyager.lib.business.album.content.AlbumContentTest;
import cn.callalin.android.voyager.lib.business.ucenter.UserApi;
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterFragment;
import cn.callalin.android.voyager.lib.business.ucenter.profile.clip.ClipActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Edit my profile from the "Me" tab: a new nickname and gender show on the page and are saved on
 * the server; an avatar from the camera or the album goes to the clip screen.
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

    /** Signed in, the profile page as the "Me" tab's edit button opens it. */
    private UserProfileActivity profile() throws Exception {
        server = TestSupport.startServer();
        TestSupport.useThisTestsApplication();
        AccountTestSupport.login(server, "13900001262");

        Intent me = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentContainerActivity.PageParam().fragmentClass(UserCenterFragment.class.getName()));
        Activity home = Robolectric.buildActivity(FragmentContainerActivity.class, me).setup().get();
        TestSupport.await(() -> home.findViewById(R.id.imgEditInfo).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.imgEditInfo).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(UserProfileActivity.class, next).setup().get();
    }

    /** Taps the avatar row and the choice at this place in its dialog. */
    private static void chooseAvatar(UserProfileActivity profile, int choice) {
        profile.findViewById(R.id.setting_item_avatar).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_box);
        choices.getAdapter().getView(choice, null, choices).performClick();
    }

    @Test
    public void avatarFromCameraAndAlbumReachesTheClipScreen() throws Exception {
        UserProfileActivity profile = profile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        chooseAvatar(profile, 0);
        TestSupport.await(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent clip = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(ClipActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(), clip.getData().getLastPathSegment());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chooseAvatar(profile, 1);
        Intent album = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, AlbumContentTest.pickPhoto(album, photo));
        clip = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(ClipActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(photo.getPath(), clip.getData().getPath());
    }

    @Test
    public void editNicknameAndGender() throws Exception {
        UserProfileActivity profile = profile();

        editNickname(profile, "山风");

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

    @Test
    public void aNicknameThatCannotBeSavedIsTakenBackOnThePage() throws Exception {
        UserProfileActivity profile = profile();
        String name = AccountManager.getInstance().getUser().getNickname();
        server.stop();

        editNickname(profile, "海风");

        TestSupport.await(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.await(() -> findText(profile.getWindow().getDecorView(), "海风") == null);
        assertEquals(name, ((TextView) profile.findViewById(R.id.setting_item_nick_name).findViewById(R.id.setting_item_desc)).getText().toString());
    }

    /** Renames through the nickname editor and hands its result back to the profile. */
    private static void editNickname(UserProfileActivity profile, String name) {
        profile.findViewById(R.id.setting_item_nick_name).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        FragmentContainerActivity editor = Robolectric.buildActivity(FragmentContainerActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et)).setText(name);
        findText(editor.getWindow().getDecorView(), "保存").performClick();
        shadowOf(profile).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }
}
