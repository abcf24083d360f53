package cn.callalin.android.share.callalin_share_sdk.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.callalin.android.share.ShareTestSupport;
import cn.callalin.android.share.callalin_share_sdk.model.QqShareChannel;
import cn.callalin.android.share.refactor.ShareChannel;
import cn.callalin.android.share.refactor.ShareManager;

import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import cn.callalin.android.core.config.CallalinConfig;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QQ bridge: a QQ share opens QQAssistActivity, which hands the request to the QQ app and
 * reports the app's answer to the share's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class QQAssistActivityTest {

    private static String shareAndAnswer(Application app, int resultCode) throws Exception {
        WXAssistActivityTest.events.clear();
        ShareManager.Params params = new ShareManager.Params("route-detail");
        params.setChannel(ShareChannel.QQ);
        params.setShareWords("Lake loop");
        params.setUrl("http://share.example/route/42");
        new QqShareChannel().share(params, WXAssistActivityTest.LISTENER);
        Intent bridge = ShareTestSupport.awaitStartedActivity(app);
        assertEquals(QQAssistActivity.class.getName(), bridge.getComponent().getClassName());

        QQAssistActivity activity = Robolectric.buildActivity(QQAssistActivity.class, bridge).create().get();
        ShadowActivity.IntentForResult toQQ = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", toQQ.intent.getPackage());
        assertEquals("shareToQQ", toQQ.intent.getStringExtra("method"));
        assertEquals("Lake loop", toQQ.intent.getStringExtra("title"));
        shadowOf(activity).receiveResult(toQQ.intent, resultCode,
                new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"ret\":0}"));
        return WXAssistActivityTest.events.get(0);
    }

    @Test
    public void qqAnswerReachesTheSharesListener() throws Exception {
        Application app = CallalinConfig.getContext();
        ShareTestSupport.installQq(app);

        assertEquals("complete", shareAndAnswer(app, Activity.RESULT_OK));
        assertEquals("cancel", shareAndAnswer(app, Activity.RESULT_CANCELED));
    }
}
