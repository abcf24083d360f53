package cn.callalin.android.push.oppo;

import android.app.Application;
import android.content.Intent;

import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.push.PushServerSupport;
import cn.callalin.android.push.oppo.service.PushMessageService;
import cn.callalin.android.server.Server;
import cn.callalin.android.share.ShareTestSupport;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import cn.callalin.android.core.config.CallalinConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The OPPO channel: registration is handed to the OPPO push service app, whose answer comes to
 * PushMessageService; the token is then registered with the push server.
 */
@RunWith(RobolectricTestRunner.class)
public class OppoPushProxyTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(ResourceLoader.API_BASE_PROPERTY);
        server.stop();
    }

    @Test
    public void serviceAnswerRegistersTheOppoToken() throws Exception {
        Application app = CallalinConfig.getContext();
        ShareTestSupport.install(app, "com.coloros.mcs");
        new OppoPushProxy().setContext(app);

        Intent toService = shadowOf(app).getNextStartedService();
        assertEquals("com.coloros.mcs", toService.getPackage());
        assertEquals("placeholder", toService.getStringExtra("appKey"));

        Intent answer = new Intent(app, PushMessageService.class).putExtra("type", "command")
                .putExtra("command", "register").putExtra("code", 0).putExtra("content", "oppo-token-1");
        Robolectric.buildService(PushMessageService.class, answer).create().startCommand(0, 1);

        JSONObject device = PushServerSupport.awaitDevice(server.baseUrl(), "oppo");
        assertNotNull(device);
        assertEquals("oppo-token-1", device.getString("token"));
    }
}
