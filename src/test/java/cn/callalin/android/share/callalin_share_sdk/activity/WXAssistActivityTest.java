package cn.callalin.android.share.callalin_share_sdk.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;

import cn.callalin.android.share.ShareTestSupport;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareListener;
import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2;
import cn.callalin.android.share.callalin_share_sdk.model.WechatMomentsShareChannel;
import cn.callalin.android.share.refactor.ShareChannel;
import cn.callalin.android.share.refactor.ShareManager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import cn.callalin.android.core.config.CallalinConfig;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WeChat request bridge: a channel's share opens WXAssistActivity, which hands the request to
 * the WeChat app through the WeChat SDK and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WXAssistActivityTest {

    public static final List<String> events = new ArrayList<>();

    public static final ShareListener LISTENER = new ShareListener() {
        @Override
        public void onShareStart(ShareChannel2 content) {
            events.add("cancel");
        }

        @Override
        public void onShareError(ShareChannel2 content, int code, Throwable error) {
            events.add("error " + code);
        }

        @Override
        public void onShareComplete(ShareChannel2 content) {
            events.add("complete");
        }
    };

    /** Installs WeChat signed as the SDK expects it, as a real WeChat install is. */
    public static void installWeChat(Application app) throws Exception {
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        ShareTestSupport.install(app, "com.tencent.mm", new Signature((String) field.get(null)));
    }

    /** Shares a web page to Moments the way DefaultShareExecutor does; gives the bridge's intent. */
    public static Intent shareToMoments(Application app) throws Exception {
        ShareManager.Params params = new ShareManager.Params("route-detail");
        params.setChannel(ShareChannel.WEIXIN_MOMENT);
        params.setShareWords("Lake loop");
        params.setDescription("A morning ride");
        params.setUrl("http://share.example/route/42");
        new WechatMomentsShareChannel().share(params, LISTENER);
        return ShareTestSupport.awaitStartedActivity(app);
    }

    @Test
    public void shareIsHandedToWeChatAndTheBridgeCloses() throws Exception {
        Application app = CallalinConfig.getContext();
        installWeChat(app);
        Intent bridge = shareToMoments(app);
        assertEquals(WXAssistActivity.class.getName(), bridge.getComponent().getClassName());

        ActivityController<WXAssistActivity> controller = Robolectric.buildActivity(WXAssistActivity.class, bridge).create();

        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertNotNull(toWeChat);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(String.valueOf(bridge.getLongExtra("BaseAssistActivity.listenerId", -1)), req.transaction);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withoutWeChatTheListenerHearsSo() {
        events.clear();
        ShareManager.Params params = new ShareManager.Params("route-detail");
        params.setChannel(ShareChannel.WEIXIN);
        new WechatMomentsShareChannel().share(params, LISTENER);
        assertEquals("error -2", events.get(0));
    }
}
