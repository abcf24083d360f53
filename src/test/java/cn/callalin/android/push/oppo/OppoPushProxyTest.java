package cn.callalin.android.push.oppo;

import android.app.Application;
import android.content.Intent;

import cn.callalin.android.push.PushManager;
import cn.callalin.android.push.PushServerSupport;
import cn.callalin.android.push.oppo.service.PushMessageService;
import cn.callalin.android.core.NewProcessPlugin;
import cn.callalin.android.server.Server;
import cn.callalin.android.share.ShareTestSupport;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import cn.callalin.android.core.config.CallalinConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The OPPO channel: registration is handed to the OPPO push service app, whose answer comes to
 * PushMessageService; the token is then registered with the push server.
 */
@RunWith(RobolectricTestRunner.class)
public class OppoPushProxyTest {

    /** Started before the app is created: the app's start registers with it. */
    private static final Server server = NewProcessPlugin.server();

    @Test
    public void serviceAnswerRegistersTheOppoToken() throws Exception {
        // The app's start registers Xiaomi push first.
        ShareTestSupport.await(() -> PushManager.getInstance().isRegistered());
        Application app = CallalinConfig.getContext();
        ShareTestSupport.install(app, "com.coloros.mcs");
        shadowOf(app).clearStartedServices();
        new OppoPushProxy().setContext(app);

        Intent toService = shadowOf(app).getNextStartedService();
        // The rest of the app's start may start its own services meanwhile.
        while (toService != null && !"com.coloros.mcs".equals(toService.getPackage())) {
            toService = shadowOf(app).getNextStartedService();
        }
        assertEquals("com.coloros.mcs", toService.getPackage());
        assertEquals("placeholder", toService.getStringExtra("appKey"));

        Intent answer = new Intent(app, PushMessageService.class).putExtra("type", "command")
                .putExtra("command", "register").putExtra("code", 0).putExtra("content", "oppo-token-1");
        Robolectric.buildService(PushMessageService.class, answer).create().startCommand(0, 1);

        assertEquals("oppo-token-1", PushServerSupport.awaitToken(server.baseUrl(), "oppo"));
    }

    @Test
    public void acceptedPushIsResumedOnTheOppoChannel() {
        // PushManager calls onStop when the user accepts push, as for the other channels.
        new OppoPushProxy().onStop();
        assertFalse(com.coloros.mcssdk.PushManager.getInstance().isPaused());
    }
}
