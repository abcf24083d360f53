/*
 * Sends WeChat requests for login, message shares, subscribe messages and mini-program launches
 * through the WeChat open SDK from a short-lived activity. The static launch helpers pack an app
 * id, a listener id and a launch type into an intent. initContent reads these values, derives the
 * scene from the share type, creates and registers the IWXAPI, and then branches on launchType.
 * Each request carries the listener id, and the activity finishes right after sending, so this
 * class never waits for a reply. Subscribe messages are also kept in a static one-entry map that
 * takePendingSubscribe reads and clears.
 */
package cn.callalin.android.share.callalin_share_sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareExtraData;
import cn.callalin.android.share.callalin_share_sdk.data.MediaExtraData;
import cn.callalin.android.share.callalin_share_sdk.data.ShareData;
import cn.callalin.android.share.callalin_share_sdk.data.WXLaunchProgramData;
import cn.callalin.android.share.callalin_share_sdk.data.WXProgramData;
import cn.callalin.android.share.callalin_share_sdk.data.WXSubscribeMessage;
import cn.callalin.android.share.callalin_share_sdk.stats.ShareImageUtils;
import cn.callalin.android.share.refactor.ShareType;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXAssistActivity extends BaseShareActivity {

    /**
     * Static so that it outlives this activity, which finishes right after sending; sendSubscribe
     * clears it before each put, so it holds at most one entry.
     */
    private static LongSparseArray<WXSubscribeMessage> pendingSubscribes;

    /**
     * Returns the message stored for this listener id, or null when nothing or a different id was
     * stored, and empties the map either way, so a second call returns null.
     */
    static WXSubscribeMessage takePendingSubscribe(long listenerId) {
        WXSubscribeMessage result = null;
        if (pendingSubscribes != null) {
            result = pendingSubscribes.get(listenerId);
            pendingSubscribes.clear();
        }
        return result;
    }

    public static void launchSubscribe(Context context, WXSubscribeMessage subscribe, long listenerId, String appId) {
        Intent intent = new Intent(context, WXAssistActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // These keys and launch type 2 must match what initContent reads back; the subscribe
        // message is read there with getSerializable.
        intent.putExtra("BaseAssistActivity.listenerId", listenerId);
        intent.putExtra("BaseAssistActivity.appId", appId);
        intent.putExtra("BaseAssistActivity.launch_type", 2);
        intent.putExtra("WXAssistActivity.subscribe", subscribe);
        context.startActivity(intent);
    }

    public static void launchProgram(Context context, WXLaunchProgramData data, long listenerId, String appId) {
        Intent intent = new Intent(context, WXAssistActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("BaseAssistActivity.listenerId", listenerId);
        intent.putExtra("BaseAssistActivity.appId", appId);
        // Launch type 3 and the program key match initContent, which reads the data back with
        // getParcelable.
        intent.putExtra("BaseAssistActivity.launch_type", 3);
        intent.putExtra("WXAssistActivity.launch.program", data);
        context.startActivity(intent);
    }

    private IWXAPI wxApi;
    private int scene; // 0 会话 1 朋友圈

    @Override
    protected void initContent(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            notifyFailure(-2, new Exception("initSelf fail"));
            return;
        }

        // The default 1 gives the session scene; any other value, such as 2, gives the timeline
        // scene.
        shareType = savedInstanceState.getInt("BaseAssistActivity.share_type", 1);
        scene = shareType == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi = WXAPIFactory.createWXAPI(WXAssistActivity.this, appId);
        // The app id must be registered before any sendReq below.
        wxApi.registerApp(appId);

        // Launch type 0 sends auth, 1 shares when share data is non-null, 2 subscribes and 3
        // launches a mini program; any other value, or 1 without share data, fails with -2.
        if (launchType == 0) {
            sendAuthRequest();
        }
        else if (launchType == 1 && shareData != null) {
            dispatchShare();
        }
        else if (launchType == 2) {
            sendSubscribe((WXSubscribeMessage) savedInstanceState.getSerializable("WXAssistActivity.subscribe"));
        }
        else if (launchType == 3) {
            launchMiniProgram((WXLaunchProgramData) savedInstanceState.getParcelable("WXAssistActivity.launch.program"));
        }
        else {
            notifyFailure(-2, new Exception("wrong type: " + launchType));
        }
    }

    private void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // The listener id is carried in transaction, and the activity finishes right after
        // sending, so the reply is not handled in this class.
        req.transaction = String.valueOf(listenerId);
        wxApi.sendReq(req);
        finish();
    }

    private void dispatchShare() {
        ShareExtraData extraData = shareData.getExtra();
        // The mini-program card is used only in the session scene; in the timeline scene a
        // WXProgramData extra falls through to the ShareType switch. Types not listed reach the
        // empty default, where nothing is sent or notified.
        if (scene == 0 && extraData instanceof WXProgramData) {
            shareMiniProgram(shareData, (WXProgramData) extraData);
        }
        else {
            ShareType type = shareData.getShareType();
            switch (type) {
                case SHARE_TEXT:
                case SHARE_WEBPAGE:
                    shareWebpage();
                    break;
                case SHARE_IMAGE:
                    shareImage();
                    break;
                case SHARE_MUSIC:
                    shareMusic();
                    break;
                case SHARE_VIDEO:
                    shareVideo();
                    break;
                default:
                    break;
            }
        }
    }

    private void shareWebpage() {
        uploadImageThen(new Runnable() {
            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                // The page link comes from the thumb URL field, while the thumbnail bytes come
                // from the image URL field.
                webpage.webpageUrl = shareData.getThumbUrl();

                WXMediaMessage message = new WXMediaMessage(webpage);
                message.title = shareData.getTitle();
                message.description = shareData.getText();
                message.thumbData = ShareImageUtils.compressThumbnail(shareData.getImageUrl());
                sendMessage(message);
            }
        });
    }

    private void shareImage() {
        String url = shareData.getImageUrl();
        String path = shareData.getUrl();
        // A non-empty value in either field passes, yet the image object below reads only the
        // image URL.
        if (StringUtils.isEmpty(url) && StringUtils.isEmpty(path)) {
            notifyFailure(-2, new IllegalArgumentException("share image with empty imageUrl & imagePath"));
            return;
        }
        uploadImageThen(new Runnable() {
            @Override
            public void run() {
                WXImageObject imageObject = new WXImageObject();
                imageObject.setImagePath(shareData.getImageUrl());

                WXMediaMessage message = new WXMediaMessage();
                message.mediaObject = imageObject;

                sendMessage(message);
            }
        });
    }

    private void shareMusic() {
        Object extra = shareData.getExtra();
        if (extra instanceof MediaExtraData) {
            WXMusicObject music = new WXMusicObject();
            music.musicUrl = ((MediaExtraData) extra).getData();
            shareMediaObject(music);
        }
        else {
            notifyFailure(-2, new IllegalArgumentException("please share music with MediaExtraData"));
        }
    }

    private void shareVideo() {
        Object extra = shareData.getExtra();
        if (extra instanceof MediaExtraData) {
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = ((MediaExtraData) extra).getData();
            shareMediaObject(video);
        }
        else {
            notifyFailure(-2, new IllegalArgumentException("please share video with MediaExtraData"));
        }
    }

    /**
     * Shared builder for music and video messages; sendMessage adds the scene and the listener id.
     */
    private void shareMediaObject(WXMediaMessage.IMediaObject media) {
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = media;
        message.title = shareData.getTitle();
        message.description = shareData.getText();
        message.thumbData = ShareImageUtils.compressThumbnail(shareData.getImageUrl());
        sendMessage(message);
    }

    private void sendSubscribe(WXSubscribeMessage subscribe) {
        // The listener id is stored on the message and in the static map before sending, so
        // takePendingSubscribe can return the message after this activity has finished in
        // sendRequest.
        subscribe.setListenerId(listenerId);
        if (pendingSubscribes == null) pendingSubscribes = new LongSparseArray<>();
        pendingSubscribes.clear();
        pendingSubscribes.put(listenerId, subscribe);

        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = scene;
        // openId is filled with the app id, and the template id comes from app meta data, where a
        // missing value becomes the text "null".
        req.openId = appId;
        req.templateID = String.valueOf(DeviceUtils.getAppMetaData().get("wechat_share_templateID"));
        req.reserved = String.valueOf(listenerId);
        sendRequest(req);
    }

    private void launchMiniProgram(WXLaunchProgramData data) {
        WXLaunchMiniProgram.Req launchReq = new WXLaunchMiniProgram.Req();
        launchReq.userName = data.getUserName();
        launchReq.path = data.getPath();
        launchReq.miniprogramType = data.getMiniProgramType();
        launchReq.transaction = String.valueOf(listenerId);
        sendRequest(launchReq);
    }

    private void shareMiniProgram(final ShareData shareData, final WXProgramData programData) {
        uploadImageThen(new Runnable() {
            @Override
            public void run() {
                WXMiniProgramObject object = new WXMiniProgramObject();
                // The page link falls back to the thumb URL whenever the program data's user name
                // is empty or null.
                object.webpageUrl = programData.getUserName();
                if (StringUtils.isEmpty(object.webpageUrl)) {
                    object.webpageUrl = shareData.getThumbUrl();
                }

                // Debuggable builds switch to the preview program type; other builds keep the
                // object's default type.
                if (CallalinConfig.isDebuggable()) {
                    object.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
                }
                object.userName = programData.getExtra();
                object.path = programData.getPath();

                WXMediaMessage message = new WXMediaMessage(object);
                message.title = shareData.getTitle();
                message.description = shareData.getText();
                // Uses compressToLimit rather than the compressThumbnail call used by the other
                // shares.
                message.thumbData = ShareImageUtils.compressToLimit(shareData.getImageUrl());

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(listenerId);
                req.message = message;
                // Always the session scene, which matches dispatchShare taking this path only when
                // scene is 0.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                sendRequest(req);
            }
        });
    }

    private void sendMessage(WXMediaMessage message) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(listenerId);
        req.message = message;
        req.scene = scene;
        sendRequest(req);
    }

    /**
     * The activity finishes only after sendReq returns normally; on an exception the method logs
     * it and calls the base releaseCallback, which skips this class's override, so wxApi is not
     * detached on that path.
     */
    private void sendRequest(BaseReq req) {
        try {
            wxApi.sendReq(req);
            finish();
        }
        catch (Exception e) {
            LogUtils.debug("exception", e);
            super.releaseCallback();
        }
    }

    /**
     * Detaches the WeChat API only when it was created; initContent returns before creating it
     * when the bundle is null.
     */
    @Override
    protected void releaseCallback() {
        if (wxApi != null) {
            wxApi.detach();
        }
    }
}
