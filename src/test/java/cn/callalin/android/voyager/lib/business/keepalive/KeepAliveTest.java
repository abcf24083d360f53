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

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.keepalive.setting.BrandAliveEnum;
import cn.callalin.android.voyager.lib.business.keepalive.setting.KeepAliveHelper;
import cn.callalin.android.voyager.lib.business.keepalive.setting.KeepSettingFragment;
import cn.callalin.android.voyager.lib.business.keepalive.wake.KeepAliveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Background keep-alive while recording or navigating (a one-pixel page while the screen is off)
 * and its setup guide, reached from the notice bar on the home map.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @Test
    public void screenOffWhileRecordingShowsTheOnePixelPage() {
        Application app = CallalinConfig.getContext();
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
    public void noticeOnTheHomeMapOpensTheSetupGuide() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_index", 2);
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.findViewById(R.id.layoutAliveRoot).performClick();

        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(KeepSettingFragment.class.getName(), guide.getStringExtra("key_fragment_class"));
        Activity page = Robolectric.buildActivity(FragmentContainerActivity.class, guide).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Steps for an unknown phone, and no screen of its own to jump to.
        assertEquals(BrandAliveEnum.NONE, KeepAliveHelper.INSTANCE.getCurrentBrand());
        page.findViewById(R.id.daemonAliveSetTv).performClick();
        assertEquals("暂时不支持您手机快速跳转，请手动设置", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }
}
