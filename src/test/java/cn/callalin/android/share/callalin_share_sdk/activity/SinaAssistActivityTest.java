package cn.callalin.android.share.callalin_share_sdk.activity;

import android.app.Application;
import android.content.Intent;

import cn.callalin.android.share.ShareTestSupport;
import cn.callalin.android.share.callalin_share_sdk.model.SinaShareChannel;
import cn.callalin.android.share.refactor.ShareChannel;
import cn.callalin.android.share.refactor.ShareManager;

import com.sina.weibo.sdk.share.WbShareHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import cn.callalin.android.core.config.CallalinConfig;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Weibo bridge: a Weibo share opens SinaAssistActivity, which hands the message to the Weibo
 * app; the app's answer comes back as a new intent and reaches the share's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SinaAssistActivityTest {

    private static String shareAndAnswer(Application app, int errCode) throws Exception {
        WXAssistActivityTest.events.clear();
        ShareManager.Params params = new ShareManager.Params("route-detail");
        params.setChannel(ShareChannel.SINA);
        params.setShareWords("Lake loop");
        params.setDescription("A morning ride");
        params.setUrl("http://share.example/route/42");
        new SinaShareChannel().share(params, WXAssistActivityTest.LISTENER);
        Intent bridge = ShareTestSupport.awaitStartedActivity(app);

        ActivityController<SinaAssistActivity> controller = Robolectric.buildActivity(SinaAssistActivity.class, bridge).create();
        Intent toWeibo = ShareTestSupport.awaitStartedActivity(app);
        assertEquals("com.sina.weibo", toWeibo.getPackage());
        assertEquals("A morning ride", toWeibo.getStringExtra("_weibo_message_text"));
        controller.newIntent(new Intent().putExtra(WbShareHandler.KEY_ERRCODE, errCode));
        return WXAssistActivityTest.events.get(0);
    }

    @Test
    public void weiboAnswerReachesTheSharesListener() throws Exception {
        Application app = CallalinConfig.getContext();
        ShareTestSupport.install(app, "com.sina.weibo");
        assertEquals("complete", shareAndAnswer(app, 0));
        assertEquals("cancel", shareAndAnswer(app, 1));
        assertEquals("error -2", shareAndAnswer(app, 2));
    }
}
