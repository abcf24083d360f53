/*
 * Receives the WeChat SDK's results for login, message share, subscribe-message and mini-program
 * requests and turns each into one of the base class's notify calls. initContent builds the IWXAPI
 * with the app id from manifest meta data and hands it the launching intent; later intents arrive
 * through onNewIntent and take the same route. The SDK then calls onResp, which looks up the
 * session from the response's transaction string, handles user cancel the same way for every type,
 * and then branches on the response class. Login and subscribe results do their network work in a
 * CallalinConfig task.
 */
package cn.callalin.android.share.callalin_share_sdk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareMessageListener;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareSession;
import cn.callalin.android.share.callalin_share_sdk.cache.CallbackCache;
import cn.callalin.android.share.callalin_share_sdk.data.ShareUserInfo;
import cn.callalin.android.share.callalin_share_sdk.data.WXSubscribeMessage;
import cn.callalin.android.share.callalin_share_sdk.wechat.WeChatApiKt;
import cn.callalin.android.share.callalin_share_sdk.wechat.WeChatUserInfoFetcher;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 注：融合微信登录和微信分享，统一结果回调界面
 */
public class WXCallbackActivity extends BaseShareActivity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Replaces any appId read from the extras with the manifest value, so the IWXAPI below
        // uses the app's own key.
        appId = String.valueOf(DeviceUtils.getAppMetaData().get("wechat_share_appKey"));
        wxApi = WXAPIFactory.createWXAPI(this, appId);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the API object bound to this screen.
        if (wxApi != null) {
            wxApi.detach();
        }
    }

    private void handleIntent(Intent intent) {
        // If the SDK does not recognise the intent, there is no result to wait for and the screen
        // closes.
        boolean handle = wxApi.handleIntent(intent, this);
        if (!handle) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // no-op
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp == null) {
            finish();
            return;
        }

        // The transaction text is parsed as the listener id, and findCallback also stores it in
        // listenerId so releaseCallback removes that entry; e.g. "42" selects the session under
        // 42, while a null or non-numeric transaction leaves callback null.
        callback = findCallback(baseResp.transaction);
        // Cancel is tested before the type branch, so a cancelled login, share or subscribe all
        // end in notifyCancelled.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            notifyCancelled();
            return;
        }
        if (baseResp instanceof SendMessageToWX.Resp) {
            onSendMessageResp((SendMessageToWX.Resp) baseResp);
        } else if (baseResp instanceof SendAuth.Resp) {
            onAuthResp((SendAuth.Resp) baseResp);
        } else if (baseResp instanceof SubscribeMessage.Resp) {
            onSubscribeMessageResp((SubscribeMessage.Resp) baseResp);
        } else if (baseResp instanceof WXLaunchMiniProgram.Resp) {
            onLaunchMiniProgramResp((WXLaunchMiniProgram.Resp) baseResp);
        } else {
            // Any other response class is reported as a failure with code -2.
            notifyFailure(-2, new Exception("unknown resp"));
        }
    }

    /**
     * 分享结果
     */
    private void onSendMessageResp(SendMessageToWX.Resp resp) {
        // Any code other than ERR_OK is passed to the listener as the error code, with the SDK's
        // errStr as the message.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            notifyShareSuccess();
        } else {
            notifyFailure(resp.errCode, new Exception(resp.errStr));
        }
    }

    private void onLaunchMiniProgramResp(WXLaunchMiniProgram.Resp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // On success the mini-program's extMsg text goes to the listener.
            onProgramResult(resp.extMsg);
        } else {
            notifyFailure(resp.errCode, new Exception(resp.errStr));
        }
    }

    /**
     * 授权结果
     */
    private void onAuthResp(final SendAuth.Resp resp) {
        // The dialog is shown here, and the user info is fetched inside a CallalinConfig task.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("登录中，请稍候...");
        dialog.show();

        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    WeChatUserInfoFetcher infoFetcher = new WeChatUserInfoFetcher();
                    // resp.code is exchanged for user info; any exception is logged and turned
                    // into a null result, which onUserInfoLoaded reports as a failure.
                    final ShareUserInfo userInfo = infoFetcher.fetchUserInfo(resp.code);
                    // The dialog is dismissed on both paths before the result is reported.
                    dialog.dismiss();
                    onUserInfoLoaded(userInfo);
                } catch (Exception e) {
                    LogUtils.debug("exception", e);
                    dialog.dismiss();
                    onUserInfoLoaded(null);
                }
            }
        });
    }

    /**
     * 消息订阅结果回调
     */
    private void onSubscribeMessageResp(final SubscribeMessage.Resp resp) {
        // This branch makes the token and send calls, and it runs inside a CallalinConfig task.
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                // Order matters: a "cancel" action fails first, then an empty reserved field,
                // because reserved must hold the id text used to find the pending message.
                if ("cancel".equals(resp.action)) {
                    notifyFailure(-2, new Exception("授权取消"));
                } else if (StringUtils.isEmpty(resp.reserved)) {
                    notifyFailure(-2, new Exception("消息发送失败"));
                } else {
                    // 发送模板消息
                    WXSubscribeMessage pendingSubscribe = WXAssistActivity.takePendingSubscribe(parseListenerId(resp.reserved));
                    if (pendingSubscribe == null) {
                        notifyFailure(-2, new IllegalStateException("消息发送失败"));
                    } else {
                        // Replaces the session found from the transaction in onResp with the one
                        // under the pending message's own listener id.
                        callback = findCallback(String.valueOf(pendingSubscribe.getListenerId()));
                        String secret = String.valueOf(DeviceUtils.getAppMetaData().get("wechat_share_appSecret"));
                        String accessToken = WeChatApiKt.fetchAccessToken(appId, secret);
                        // Success needs both a non-empty token and a true result from
                        // sendSubscribeMessage; the && stops before sending when there is no
                        // token.
                        if (StringUtils.isNotEmpty(accessToken) && WeChatApiKt.sendSubscribeMessage(accessToken, resp.openId, resp.templateID, resp.scene, pendingSubscribe)) {
                            notifyShareSuccess();
                        } else {
                            notifyFailure(-2, new IllegalStateException("消息发送失败"));
                        }
                    }
                }
            }
        });
    }

    private void onProgramResult(String dataText) {
        // Only a ShareMessageListener receives the text; any other listener gets nothing, and the
        // screen closes either way.
        if (callback != null && callback.getListener() instanceof ShareMessageListener) {
            ShareMessageListener listener = (ShareMessageListener) callback.getListener();
            listener.onShareMessage(callback.getContent(), dataText);
        }
        finish();
    }

    private void onUserInfoLoaded(final ShareUserInfo userInfo) {
        // The result is handed to ToastUtils.post instead of being reported directly from the
        // background task.
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                if (userInfo == null) {
                    notifyFailure(-2, new NullPointerException("fail to get user info"));
                } else {
                    notifySuccess(userInfo);
                }
            }
        });
    }

    /**
     * Returns null for an id that does not parse as well as for one with no session; when parsing
     * succeeds it also overwrites listenerId, which releaseCallback relies on.
     */
    private ShareSession findCallback(String eventIdStr) {
        ShareSession tempCallback = null;
        try {
            listenerId = Long.parseLong(eventIdStr);
            tempCallback = CallbackCache.getInstance().get(listenerId);
        } catch (Exception e) {
            LogUtils.debug("exception", e);
        }
        return tempCallback;
    }

    /**
     * Returns -1 for text that does not parse, e.g. "abc" gives -1.
     */
    private long parseListenerId(String listenerId) {
        long result = -1;
        try {
            result = Long.parseLong(listenerId);
        } catch (NumberFormatException e) {
            LogUtils.debug("exception", e);
        }
        return result;
    }

}
