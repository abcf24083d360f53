package cn.callalin.android.share.callalin_share_sdk.wechat;

import android.app.Application;
import android.content.Intent;

import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.Server;
import cn.callalin.android.share.ShareTestSupport;
import cn.callalin.android.share.callalin_share_sdk.activity.WXAssistActivity;
import cn.callalin.android.share.callalin_share_sdk.activity.WXAssistActivityTest;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareDataListener;
import cn.callalin.android.share.callalin_share_sdk.data.ShareUserInfo;
import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2;
import cn.callalin.android.share.callalin_share_sdk.model.WechatShareChannel;
import cn.callalin.android.voyager.wxapi.WXEntryActivityTest;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat sign-in: the WeChat app's auth code is turned into the user's info, which reaches the
 * sign-in listener.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatUserInfoFetcherTest {

    private Server server;
    private final List<Object> results = new ArrayList<>();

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

    private Object signIn(Application app, String code) throws Exception {
        results.clear();
        new WechatShareChannel().authorize(new ShareDataListener() {
            @Override
            public void onShareData(ShareChannel2 content, ShareUserInfo info) {
                results.add(info);
            }

            @Override
            public void onShareError(ShareChannel2 content, int errorCode, Throwable error) {
                results.add("error " + errorCode);
            }

            @Override
            public void onShareComplete(ShareChannel2 content) {
                results.add("complete");
            }
        });
        Intent bridge = ShareTestSupport.awaitStartedActivity(app);
        Robolectric.buildActivity(WXAssistActivity.class, bridge).create();
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.transaction = req.transaction;
        Robolectric.buildActivity(cn.callalin.android.voyager.wxapi.WXEntryActivity.class, WXEntryActivityTest.answer(app, resp)).create();
        return ShareTestSupport.await(() -> results.isEmpty() ? null : results.get(0));
    }

    @Test
    public void authCodeBecomesTheUsersInfo() throws Exception {
        Application app = CallalinConfig.getContext();
        WXAssistActivityTest.installWeChat(app);

        ShareUserInfo info = (ShareUserInfo) signIn(app, "code-1");
        assertTrue(info.getName().startsWith("o"));
        assertTrue(info.getSignature().startsWith("WeChat "));
        assertEquals("u" + info.getName().substring(1), info.getAvatarUrl());

        assertEquals("error -2", signIn(app, ""));
    }

    @Test
    public void anUnreachableWeChatServerFailsTheSignIn() throws Exception {
        Application app = CallalinConfig.getContext();
        WXAssistActivityTest.installWeChat(app);
        Server gone = Server.start(0);
        gone.stop();
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, gone.baseUrl());

        assertEquals("error -2", signIn(app, "code-1"));
    }
}
