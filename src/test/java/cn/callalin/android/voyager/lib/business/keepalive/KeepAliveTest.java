package cn.callalin.android.voyager.lib.business.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.keepalive.setting.BrandAliveEnum;
import cn.callalin.android.voyager.lib.business.keepalive.setting.KeepAliveHelper;
import cn.callalin.android.voyager.lib.business.keepalive.setting.NoticeBarController;
import cn.callalin.android.voyager.lib.business.keepalive.wake.KeepAliveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Background keep-alive while recording or navigating (a one-pixel page while the screen is off)
 * and its setup guide, reached from the notice bar on the home map.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @Test
    public void screenOffWhileRecordingShowsTheOnePixelPage() {
        Application app = RuntimeEnvironment.getApplication();
        KeepAliveManager.getInstance().startKeepAlive("BUSINESS_NAME_RECORD");
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

            Activity lockScreen = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(lockScreen.isFinishing());
        } finally {
            KeepAliveManager.getInstance().stopKeepAlive("BUSINESS_NAME_RECORD");
        }
    }

    @Test
    public void noticeOpensTheSetupGuide() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        NoticeBarController notice = new NoticeBarController(container);
        notice.refresh();
        assertNotNull(container.findViewById(R.id.layoutAliveRoot));
        container.findViewById(R.id.layoutAliveRoot).performClick();

        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), guide.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(FragmentContainerActivity.class, guide).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Steps for an unknown phone, and no screen of its own to jump to.
        assertEquals(BrandAliveEnum.NONE, KeepAliveHelper.INSTANCE.getCurrentBrand());
        page.findViewById(R.id.daemonAliveSetTv).performClick();
        assertEquals("暂时不支持您手机快速跳转，请手动设置", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }
}
