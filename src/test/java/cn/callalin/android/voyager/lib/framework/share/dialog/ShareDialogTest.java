package cn.callalin.android.voyager.lib.framework.share.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import cn.callalin.android.core.NewProcessPlugin;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.share.ShareTestSupport;
import cn.callalin.android.share.callalin_share_sdk.activity.WXAssistActivity;
import cn.callalin.android.share.callalin_share_sdk.data.ShareData;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;

/** The in-app share sheet, as the settings page's "share the app" row opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void settingsShareRowSharesTheInvitationToWeChat() throws Exception {
        TestSupport.post(NewProcessPlugin.server(), "/api/open/new-share/set-share.htm", "placeKey=zijiayou-wx-bearing&shareWords="
                + URLEncoder.encode("{title}", "UTF-8") + "&url=" + URLEncoder.encode("http://share.example/app", "UTF-8"));
        Application app = RuntimeEnvironment.getApplication();
        ShareTestSupport.install(app, "com.tencent.mm");
        // From the home screen, as the user centre opens the settings page.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home screen itself opened
        }
        RouterFacade.openUrl("http://vyg.nav.callalin.cn/setting");
        Intent page = shadowOf(app).getNextStartedActivity();
        FragmentContainerActivity settings = Robolectric.buildActivity(FragmentContainerActivity.class, page).setup().get();

        settings.findViewById(R.id.appShareRl).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.share_wx).performClick();

        Intent bridge = ShareTestSupport.awaitStartedActivity(app);
        assertEquals(WXAssistActivity.class.getName(), bridge.getComponent().getClassName());
        ShareData data = bridge.getParcelableExtra("BaseAssistActivity.shareData");
        assertEquals("火星路线邀请函", data.getTitle());
        assertEquals("http://share.example/app", data.getThumbUrl());
    }
}
