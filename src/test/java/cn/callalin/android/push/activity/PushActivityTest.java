package cn.callalin.android.push.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.push.PushManager;
import cn.callalin.android.push.PushServerSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.share.ShareTestSupport;

import com.alibaba.fastjson.JSONArray;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import cn.callalin.android.core.config.CallalinConfig;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Opening a tapped notification: the Xiaomi receiver opens PushActivity, which routes the push's
 * URL, marks the first open and reports the push as opened.
 */
@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {

    private Server server;
    private final List<String> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, server.baseUrl());
        RouterFacade.register("http://push.example/route", (context, url) -> opened.add(url));
    }

    @After
    public void tearDown() {
        System.clearProperty(ResourceLoader.API_BASE_PROPERTY);
        server.stop();
    }

    private static Intent tap(Application app, String content) throws Exception {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_TYPE, "clicked").putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        return ShareTestSupport.awaitStartedActivity(app);
    }

    @Test
    public void tappedPushOpensItsUrlAndIsReported() throws Exception {
        Application app = CallalinConfig.getContext();
        PushManager.getInstance().init();
        assertFalse(app.getSharedPreferences("__notification_open__", Context.MODE_PRIVATE).contains("__first_time__"));

        Intent push = tap(app, "{\"pid\":\"p-1\",\"_request_id\":\"r-1\",\"_mc_url\":\"http://push.example/route?id=7\"}");
        assertEquals(PushActivity.class.getName(), push.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(PushActivity.class, push).create().get().isFinishing());

        assertEquals("http://push.example/route?id=7", opened.get(0));
        assertTrue(app.getSharedPreferences("__notification_open__", Context.MODE_PRIVATE).contains("__first_time__"));
        JSONArray status = ShareTestSupport.await(() -> {
            JSONArray list = PushServerSupport.get(server.baseUrl(), "/api/open/jupiter/profile.htm").getJSONObject("data").getJSONArray("pushStatus");
            return list.isEmpty() ? null : list;
        });
        assertEquals("p-1", status.getJSONObject(0).getString("pid"));
        assertEquals("OPEN", status.getJSONObject(0).getString("status"));
    }

    @Test
    public void pushThatNothingOpensIsReportedIllegal() throws Exception {
        Application app = CallalinConfig.getContext();
        Intent push = tap(app, "{\"pid\":\"p-2\"}");
        Robolectric.buildActivity(PushActivity.class, push).create();

        JSONArray status = ShareTestSupport.await(() -> {
            JSONArray list = PushServerSupport.get(server.baseUrl(), "/api/open/jupiter/profile.htm").getJSONObject("data").getJSONArray("pushStatus");
            return list.isEmpty() ? null : list;
        });
        assertEquals("ILLEGAL", status.getJSONObject(0).getString("status"));
        assertTrue(opened.isEmpty());
    }
}
