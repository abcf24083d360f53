package cn.callalin.android.push;

import cn.callalin.android.core.NewProcessPlugin;
import cn.callalin.android.server.Server;
import cn.callalin.android.share.ShareTestSupport;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Push init at the app's start on a device of no push maker: Xiaomi push is chosen, its token comes back through
 * MiPushMessageReceiver, and PushManager registers the token and the device's tags with the push
 * server and the push id with Jupiter.
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    /** Started before the app is created: the app's start registers with it. */
    private static final Server server = NewProcessPlugin.server();

    @Test
    public void initRegistersTheXiaomiTokenAndTags() throws Exception {

        JSONObject device = PushServerSupport.awaitDevice(server.baseUrl(), "xiaomi");
        assertNotNull(device);
        String token = PushPreferences.getPushToken();
        assertFalse(token.isEmpty());
        assertEquals(token, device.getString("token"));
        assertEquals("xiaomi", PushPreferences.getPushProvider());
        assertTrue(PushManager.getInstance().isRegistered());
        JSONObject prefixTags = device.getJSONObject("prefixTags");
        assertTrue(prefixTags.getString("version.").startsWith("version."));
        assertTrue(prefixTags.getString("g7:").matches("g7:[1-7]"));
        assertTrue(prefixTags.getString("g30:").matches("g30:([1-9]|[12][0-9]|30)"));
        assertTrue(device.getBooleanValue("appUser"));

        List<String> tags = ShareTestSupport.await(() -> PushManager.getInstance().getTags());
        assertTrue(tags.contains(prefixTags.getString("g7:")));
        assertEquals(token, ShareTestSupport.await(() ->
                PushServerSupport.get(server.baseUrl(), "/api/open/jupiter/profile.htm").getJSONObject("data").getString("pushId")));
    }

    @Test
    public void anAddedTagIsListedAndARemovedOneIsNot() throws Exception {
        assertNotNull(PushServerSupport.awaitDevice(server.baseUrl(), "xiaomi"));
        PushManager.getInstance().addTag("hiking");
        assertNotNull(ShareTestSupport.await(() -> PushManager.getInstance().getTags().contains("hiking") ? true : null));
        PushManager.getInstance().removeTag("hiking");
        assertNotNull(ShareTestSupport.await(() -> PushManager.getInstance().getTags().contains("hiking") ? null : true));
    }
}
