/*
 * Runs a QQ login or share through the Tencent SDK inside a short-lived activity and reports the
 * outcome through the inherited notify methods. initContent reads the share type, creates the
 * Tencent client and uses launchType to choose between login and share. Shares fan out by target
 * (Qzone or QQ) and then by ShareType into builders that fill a Bundle and hand it to the SDK,
 * with this activity as the IUiListener. Image shares first resolve a usable image through
 * resolveShareImage, which may download asynchronously. Every SDK reply comes back through
 * onComplete, onError or onCancel, and a login reply continues into the user-info fetch.
 */
package cn.callalin.android.share.callalin_share_sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.callalin.android.account.api.data.Gender;
import cn.callalin.android.core.utils.AppUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.share.callalin_share_sdk.contract.ValueCallback2;
import cn.callalin.android.share.callalin_share_sdk.data.MediaExtraData;
import cn.callalin.android.share.callalin_share_sdk.data.ShareUserInfo;
import cn.callalin.android.share.callalin_share_sdk.stats.ShareImageUtils;
import cn.callalin.android.share.refactor.ShareType;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QQAssistActivity extends BaseShareActivity implements IUiListener {

    /**
     * Created once in initContent; every later step, including the token update after login, uses
     * this same instance, so it must exist before any login or share method runs.
     */
    private Tencent tencent;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The incoming Bundle is the only source of the share type here; without it nothing can be
        // set up, so the flow ends with failure code -2 before any SDK call.
        if (savedInstanceState == null) {
            notifyFailure(-2, new NullPointerException("fail to initSelf"));
            return;
        }

        // The default 2 applies when the key is absent; only 3 selects Qzone in dispatchShare, so
        // the default routes to QQ.
        shareType = savedInstanceState.getInt("BaseAssistActivity.share_type", 2);
        tencent = Tencent.createInstance(appId, QQAssistActivity.this);
        if (tencent == null) {
            notifyFailure(-2, new NullPointerException("fail to create Tencent Instance"));
            return;
        }

        // Launch type 0 logs in, and 1 shares only when share data is present; a type-1 launch
        // with null shareData falls to the failure branch with the same wrong type message.
        if (launchType == 0) {
            login();
        }
        else if (launchType == 1 && shareData != null) {
            dispatchShare();
        }
        else {
            notifyFailure(-2, new Exception("wrong type: " + launchType));
        }
    }

    private void login() {
        // The reply arrives in onComplete, where launchType 0 turns it into a token update and a
        // user info request.
        tencent.login(QQAssistActivity.this, "all", this);
    }

    private void dispatchShare() {
        // share type 3 is Qzone, anything else goes to QQ
        if (shareType == 3) {
            dispatchQzoneShare();
        }
        else {
            dispatchQQShare();
        }
    }

    private void dispatchQzoneShare() {
        if (shareData.getShareType() == ShareType.SHARE_IMAGE) {
            shareImageToQzone();
        }
        else {
            shareToQzone();
        }
    }

    private void shareToQzone() {
        // A null or empty title becomes "分享", and an empty thumb URL falls back to the fixed
        // default page, so the Qzone share always carries both.
        String title = StringUtils.isEmpty(shareData.getTitle()) ? "分享" : shareData.getTitle();
        String targetUrl = StringUtils.isEmpty(shareData.getThumbUrl()) ? "http://www.share-default.example/" : shareData.getThumbUrl();

        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("summary", shareData.getText());
        bundle.putInt("req_type", 1);

        // The list takes the URL field first, then the image URL, each only if non-empty; with url
        // "a" and imageUrl "" it holds just ["a"], and with both empty it is sent empty.
        ArrayList<String> imageUrls = new ArrayList<>();
        if (StringUtils.isNotEmpty(shareData.getUrl())) {
            imageUrls.add(shareData.getUrl());
        }
        if (StringUtils.isNotEmpty(shareData.getImageUrl())) {
            imageUrls.add(shareData.getImageUrl());
        }
        bundle.putStringArrayList("imageUrl", imageUrls);
        tencent.shareToQzone(QQAssistActivity.this, bundle, this);
    }

    private void shareImageToQzone() {
        resolveShareImage(new ValueCallback2<String>() {
            @Override
            public void onResult(String data) {
                publishToQzone(data);
            }
        });
    }

    private void publishToQzone(String imageLocalUrl) {
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 3);
        bundle.putString("summary", shareData.getText());
        ArrayList<String> images = new ArrayList<>();
        images.add(imageLocalUrl);
        bundle.putStringArrayList("imageUrl", images);
        tencent.publishToQzone(QQAssistActivity.this, bundle, this);
    }

    /**
     * A non-empty image URL is passed straight to the callback on the calling thread; otherwise
     * the URL field is downloaded with ShareImageUtils and the callback receives the resulting
     * file path. Both fields empty, or a download that yields an empty path, end in failure -2 and
     * the callback is never called, so callers get no reply in those cases.
     */
    private void resolveShareImage(final ValueCallback2<String> callback) {
        String imageUrl = shareData.getImageUrl();
        String imagePath = shareData.getUrl();
        if (StringUtils.isEmpty(imageUrl) && StringUtils.isEmpty(imagePath)) {
            notifyFailure(-2, new IllegalArgumentException("share image with empty imageUrl & imagePath"));
        }
        else if (StringUtils.isNotEmpty(imageUrl)) {
            callback.onResult(imageUrl);
        }
        else {
            ShareImageUtils.downloadToFile(imagePath, new ValueCallback2<String>() {
                @Override
                public void onResult(String data) {
                    if (StringUtils.isEmpty(data)) {
                        notifyFailure(-2, new Exception("download image fail"));
                    }
                    else {
                        callback.onResult(data);
                    }
                }
            });
        }
    }

    private void dispatchQQShare() {
        ShareType type = shareData.getShareType();
        // Text and webpage use the same builder; any type not listed, such as video, fails with -2
        // instead of reaching the SDK.
        switch (type) {
            case SHARE_IMAGE:
                shareLocalImageToQQ();
                break;
            case SHARE_TEXT:
            case SHARE_WEBPAGE:
                shareWebpageToQQ();
                break;
            case SHARE_MUSIC:
                shareMusicToQQ();
                break;
            case SHARE_APPS:
                shareAppToQQ();
                break;
            default:
                notifyFailure(-2, new IllegalArgumentException("only support SHARE_IMAGE and SHARE_WEBPAGE"));
        }
    }

    private void shareWebpageToQQ() {
        final Bundle bundle = buildBundle();
        // The image slot takes the URL field and falls back to the image URL when the URL field is
        // empty; if both are empty, the key holds that empty or null value.
        String url = shareData.getUrl();
        if (StringUtils.isEmpty(url)) {
            url = shareData.getImageUrl();
        }
        bundle.putInt("req_type", 1);
        bundle.putString("imageUrl", url);
        tencent.shareToQQ(QQAssistActivity.this, bundle, this);
    }

    private void shareLocalImageToQQ() {
        resolveShareImage(new ValueCallback2<String>() {
            @Override
            public void onResult(String data) {
                shareLocalImage(data);
            }
        });
    }

    private void shareLocalImage(String imageLocalUrl) {
        final Bundle bundle = buildBundle();
        bundle.putInt("req_type", 5);
        bundle.putString("imageLocalUrl", imageLocalUrl);
        tencent.shareToQQ(QQAssistActivity.this, bundle, this);
    }

    private void shareMusicToQQ() {
        final Bundle bundle = buildBundle();
        // The audio address must come from a MediaExtraData extra; any other extra, including
        // null, fails before anything is sent.
        if (shareData.getExtra() instanceof MediaExtraData) {
            bundle.putInt("req_type", 2);
            bundle.putString("imageUrl", shareData.getUrl());
            bundle.putString("audio_url", ((MediaExtraData) shareData.getExtra()).getData());
            tencent.shareToQQ(QQAssistActivity.this, bundle, this);
        }
        else {
            notifyFailure(-2, new IllegalArgumentException("please share music with MediaExtraData"));
        }
    }

    private void shareAppToQQ() {
        Bundle bundle = buildBundle();
        bundle.putInt("req_type", 6);
        tencent.shareToQQ(QQAssistActivity.this, bundle, this);
    }

    /**
     * Holds the fields common to every QQ share, with targetUrl taken from the thumb URL field;
     * callers add req_type and any media keys on top.
     */
    private Bundle buildBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("title", shareData.getTitle());
        bundle.putString("summary", shareData.getText());
        bundle.putString("targetUrl", shareData.getThumbUrl());
        bundle.putString("appName", AppUtils.getAppName());
        return bundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the returned result to the Tencent SDK, which dispatches it to the IUiListener
        // passed with the login or share call; without this step the listener methods here would
        // not be reached for results from the SDK's activity.
        Tencent.onActivityResultData(requestCode, resultCode, data, QQAssistActivity.this);
    }

    /**
     * All three values must be non-empty, and optString turns a missing key into "", so a reply
     * lacking any of them returns false and leaves the client unchanged; for example, access_token
     * and openid without expires_in gives false.
     */
    private boolean updateClientToken(JSONObject json) {
        String accessToken = json.optString("access_token", "");
        String expiresIn = json.optString("expires_in", "");
        String openId = json.optString("openid", "");

        boolean success = false;
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(openId)) {
            tencent.setAccessToken(accessToken, expiresIn);
            tencent.setOpenId(openId);
            success = true;
        }
        return success;
    }

    private void fetchUserInfo(JSONObject json) {
        if (!updateClientToken(json)) {
            notifyFailure(-2, new Exception("fail to update client info"));
            return;
        }

        // Relies on updateClientToken having just set the token and open id, because the UserInfo
        // request reads them from the QQ token.
        UserInfo userInfo = new UserInfo(QQAssistActivity.this, tencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                finishWithUserInfo((JSONObject) response);
            }

            @Override
            public void onError(UiError uiError) {
                notifyFailure(uiError.errorCode, new Exception(uiError.errorMessage));
            }

            @Override
            public void onCancel() {
                notifyCancelled();
            }
        });
    }

    private void finishWithUserInfo(JSONObject json) {
        QQToken token = tencent.getQQToken();
        ShareUserInfo userInfo = new ShareUserInfo();
        // Only the exact value "男" maps to Male; any other value, or a missing key (optString
        // gives ""), becomes Female.
        userInfo.setCity(token.getAccessToken())
                .setName(token.getOpenId())
                .setSignature(json.optString("nickname"))
                .setPhone(json.optString("figureurl_qq_2"))
                .setGender("男".equals(json.optString("gender")) ? Gender.Male : Gender.Female);
        notifySuccess(userInfo);
    }

    @Override
    public void onComplete(Object response) {
        // The same listener serves login and every share call, so launchType decides how to read
        // the reply: for login the response is cast to JSONObject, and for shares its content is
        // ignored.
        if (launchType == 0) {
            fetchUserInfo((JSONObject) response);
        }
        else {
            notifyShareSuccess();
        }
    }

    @Override
    public void onError(UiError uiError) {
        notifyFailure(uiError.errorCode, new Exception(uiError.errorMessage));
    }

    @Override
    public void onCancel() {
        notifyCancelled();
    }
}
