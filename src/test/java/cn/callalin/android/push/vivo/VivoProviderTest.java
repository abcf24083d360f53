package cn.callalin.android.push.vivo;

import android.app.Application;
import android.content.Intent;

import cn.callalin.android.core.NewProcessPlugin;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.push.PushServerSupport;
import cn.callalin.android.server.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push init at the app's start on a vivo phone: the vivo channel is chosen, registration goes to
 * the vivo push service, and the id that service broadcasts back is registered as vivo's token.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoProviderTest {

    private static final Server server = NewProcessPlugin.server();

    /** Before the app is created, so that its start sees a vivo phone. */
    @BeforeClass
    public static void onAVivoPhone() {
        ShadowBuild.setManufacturer("vivo");
    }

    @Test
    public void serviceAnswerRegistersTheVivoToken() throws Exception {
        Application app = CallalinConfig.getContext();
        Intent toService = shadowOf(app).getNextStartedService();
        // The rest of the app's start may start its own services meanwhile.
        while (toService != null && !"com.vivo.pushservice".equals(toService.getPackage())) {
            toService = shadowOf(app).getNextStartedService();
        }
        assertNotNull("registration is handed to the vivo push service", toService);
        assertEquals(app.getPackageName(), toService.getStringExtra("appPackage"));

        app.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.getPackageName()).putExtra("regId", "vivo-token-1"));
        assertEquals("vivo-token-1", PushServerSupport.awaitToken(server.baseUrl(), "vivo"));
    }
}
