/*
 * Handles incoming SDK requests. For a ShowMessageFromWX request, the message's messageExt is
 * passed to RouterFacade.openUrl. The activity finishes after every request, whatever its type.
 */
package cn.callalin.android.voyager.wxapi;

import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.share.callalin_share_sdk.activity.WXCallbackActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    public void onReq(BaseReq req) {
        if (req instanceof ShowMessageFromWX.Req) {
            handleShowMessage((ShowMessageFromWX.Req) req);
        }
        finish();
    }

    private void handleShowMessage(ShowMessageFromWX.Req showMsgReq) {
        // A null request or a null message routes nothing.
        WXMediaMessage wxMsg = showMsgReq == null ? null : showMsgReq.message;
        if (wxMsg != null) {
            String openUrl = wxMsg.messageExt;
            RouterFacade.openUrl(openUrl);
        }
    }
}
