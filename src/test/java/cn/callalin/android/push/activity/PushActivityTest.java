package cn.callalin.android.push.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.push.PushServerSupport;
import cn.callalin.android.core.NewProcessPlugin;
import cn.callalin.android.server.Server;
import cn.callalin.android.share.ShareTestSupport;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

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

    /** Started before the app is created: the app's start registers with it. */
    private static final Server server = NewProcessPlugin.server();
    private final List<String> opened = new ArrayList<>();

    @Before
    public void setUp() {
        RouterFacade.register("http://push.example/route", (context, url) -> opened.add(url));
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
        assertFalse(app.getSharedPreferences("__notification_open__", Context.MODE_PRIVATE).contains("__first_time__"));

        Intent push = tap(app, "{\"pid\":\"p-1\",\"_request_id\":\"r-1\",\"_mc_url\":\"http://push.example/route?id=7\"}");
        assertEquals(PushActivity.class.getName(), push.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(PushActivity.class, push).create().get().isFinishing());

        assertEquals("http://push.example/route?id=7", opened.get(0));
        assertEquals(Boolean.TRUE, ShareTestSupport.await(() -> app.getSharedPreferences("__notification_open__", Context.MODE_PRIVATE).contains("__first_time__")));
        assertEquals("OPEN", PushServerSupport.awaitStatus(server.baseUrl(), "p-1"));
    }

    @Test
    public void pushThatNothingOpensIsReportedIllegal() throws Exception {
        Application app = CallalinConfig.getContext();
        Intent push = tap(app, "{\"pid\":\"p-2\"}");
        Robolectric.buildActivity(PushActivity.class, push).create();

        assertEquals("ILLEGAL", PushServerSupport.awaitStatus(server.baseUrl(), "p-2"));
        assertTrue(opened.isEmpty());
    }
}
