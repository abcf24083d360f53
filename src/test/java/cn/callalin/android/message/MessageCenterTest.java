package cn.callalin.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import cn.callalin.android.core.webview.core.CallalinWebView;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.message.activity.MessageCleanActivity;
import cn.callalin.android.message.activity.MessageGroupActivity;
import cn.callalin.android.message.web.bridge.WebBridge;
import cn.callalin.android.message.web.db.MessageDb;
import cn.callalin.android.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The message centre: its page syncs the messages from the message service and shows them; a
 * message's click and "all read" clear the dots; the clean page empties the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        TestSupport.useThisTestsApplication();
        server = TestSupport.startServer();
        MessageDb.clearAllGroupItems();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void send(String itemId, String title) throws Exception {
        TestSupport.post(server, "/api/open/v2/message/send.htm", "itemId=" + itemId + "&groupType=1&extra="
                + java.net.URLEncoder.encode("{\"title\":\"" + title + "\",\"content\":\"详情\",\"actionUrl\":\"http://virtual.nav.app.example/x\"}", "UTF-8"));
    }

    private static String page(CallalinWebView webView) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    @Test
    public void theCentreShowsSyncedMessagesAndClearsTheirDots() throws Exception {
        send("m1", "新版本上线");
        send("m2", "路线被收藏");
        MessageGroupActivity activity = Robolectric.buildActivity(MessageGroupActivity.class).setup().get();
        CallalinWebView webView = (CallalinWebView) activity.findViewById(R.id.webView);
        TestSupport.await(() -> page(webView).contains("新版本上线") && page(webView).contains("路线被收藏"));
        assertEquals(2, MessageDb.getTotalUnReadCount(null));

        WebBridge bridge = (WebBridge) shadowOf(webView).getJavascriptInterface("messageBridge");
        bridge.clickItem("m1");
        TestSupport.await(() -> MessageDb.getTotalUnReadCount(null) == 1);

        activity.findViewById(R.id.makeAllRead).performClick();
        TestSupport.await(() -> MessageDb.getTotalUnReadCount(null) == 0);
        TestSupport.await(() -> !page(webView).contains("&#9679;"));
    }

    @Test
    public void aMessageReceivedAgainStaysOneRow() throws Exception {
        send("m1", "新版本上线");
        cn.callalin.android.message.api.MercurySyncManager.getInstance().fetchAndDispatch();
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("api_manager", 0);
        prefs.edit().clear().commit();
        cn.callalin.android.message.api.MercurySyncManager.getInstance().fetchAndDispatch();
        assertEquals(1, MessageDb.queryItem("m1").size());
        assertEquals(1, MessageDb.getTotalUnReadCount(null));
    }

    @Test
    public void theCleanPageEmptiesTheMessageList() throws Exception {
        send("m1", "新版本上线");
        cn.callalin.android.message.api.MercurySyncManager.getInstance().fetchAndDispatch();
        assertEquals(1, MessageDb.queryItem("m1").size());

        MessageCleanActivity activity = Robolectric.buildActivity(MessageCleanActivity.class).setup().get();
        activity.findViewById(R.id.clean_message_list).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View confirm = popup.getContentView().findViewById(R.id.confirm);
        confirm.performClick();
        TestSupport.await(() -> MessageDb.queryItem("m1").isEmpty());
        assertTrue(!popup.isShowing());
    }
}
