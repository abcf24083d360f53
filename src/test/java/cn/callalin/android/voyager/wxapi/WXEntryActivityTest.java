package cn.callalin.android.voyager.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.callalin.android.share.callalin_share_sdk.activity.WXAssistActivityTest;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import cn.callalin.android.core.config.CallalinConfig;

import static org.junit.Assert.assertEquals;

/**
 * The WeChat result callback: WeChat answers <package>.wxapi.WXEntryActivity, which hands the
 * result to the listener of the share that the bridge sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** The intent WeChat starts WXEntryActivity with, checksum and all. */
    public static Intent answer(Application app, BaseResp resp) throws Exception {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        int sdkVersion = 0x28000000;
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        intent.putExtra("_wxapi_command_type", resp.getType());
        return intent;
    }

    private static String shareAndAnswer(Application app, int errCode) throws Exception {
        WXAssistActivityTest.events.clear();
        Intent bridge = WXAssistActivityTest.shareToMoments(app);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = String.valueOf(bridge.getLongExtra("BaseAssistActivity.listenerId", -1));
        Robolectric.buildActivity(WXEntryActivity.class, answer(app, resp)).create();
        return WXAssistActivityTest.events.get(0);
    }

    @Test
    public void weChatAnswerReachesTheSharesListener() throws Exception {
        Application app = CallalinConfig.getContext();
        WXAssistActivityTest.installWeChat(app);
        assertEquals("complete", shareAndAnswer(app, BaseResp.ErrCode.ERR_OK));
        assertEquals("cancel", shareAndAnswer(app, BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("error -3", shareAndAnswer(app, BaseResp.ErrCode.ERR_SENT_FAILED));
    }
}
