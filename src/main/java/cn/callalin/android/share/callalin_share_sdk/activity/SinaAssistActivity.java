/*
 * Shares a message to Weibo through the Sina SDK and reports the result with the inherited notify
 * methods. initContent installs the SDK and registers a WbShareHandler, then sends a webpage or
 * image message chosen by ShareType. The message is built inside a Runnable that runs after
 * uploadImageThen. The SDK's reply returns as a new intent, which onNewIntent passes to the
 * handler so that it calls the three WbShareCallback methods.
 */
package cn.callalin.android.share.callalin_share_sdk.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.share.callalin_share_sdk.stats.ShareImageUtils;
import cn.callalin.android.share.refactor.ShareType;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class SinaAssistActivity extends BaseShareActivity implements WbShareCallback {

    /**
     * Set in initContent only after the bundle check; onNewIntent uses it without a null check, so
     * it must be created before any result intent arrives.
     */
    private WbShareHandler shareHandler;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            notifyFailure(-2, new NullPointerException("initSelf with null Bundle"));
            return;
        }

        // The SDK is installed with the app id, redirect URL and scope before the share handler is
        // created and registered.
        WbSdk.install(SinaAssistActivity.this, new AuthInfo(SinaAssistActivity.this,
                appId, getRedirectUrl(), "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        // Null share data ends the activity without any notify call; text and webpage types share
        // one path.
        if (shareData == null) {
            finish();
        }
        else if (shareData.getShareType() == ShareType.SHARE_WEBPAGE || shareData.getShareType() == ShareType.SHARE_TEXT) {
            postWebpageShare();
        }
        else if (shareData.getShareType() == ShareType.SHARE_IMAGE) {
            shareImage();
        }
        else {
            notifyFailure(-2, new UnsupportedOperationException("unsupported share type: " + shareData.getShareType()));
        }
    }

    private String getRedirectUrl() {
        // Reads the redirect URL from app meta data, and String.valueOf turns a null value into
        // the text "null".
        return String.valueOf(DeviceUtils.getAppMetaData().get("weibo_share_redirectUrl"));
    }

    private void postWebpageShare() {
        uploadImageThen(new Runnable() {
            @Override
            public void run() {
                shareWebpage();
            }
        });
    }

    private void shareWebpage() {
        TextObject textObject = new TextObject();
        textObject.text = shareData.getText();

        WebpageObject webpage = new WebpageObject();
        // A fresh GUID for each message gives the webpage object a new identifier on every share.
        webpage.identify = Utility.generateGUID();
        webpage.title = shareData.getTitle();
        webpage.description = shareData.getText();
        // actionUrl is set only when the text does not already contain the thumb URL. Null text
        // or a null thumb URL leaves it unset.
        if (shareData.getText() != null && shareData.getThumbUrl() != null && !shareData.getText().contains(shareData.getThumbUrl())) {
            webpage.actionUrl = shareData.getThumbUrl();
        }
        // The thumbnail is built from the image URL field, not from the thumb URL used for
        // actionUrl.
        webpage.thumbData = ShareImageUtils.compressThumbnail(shareData.getImageUrl());

        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = textObject;
        message.mediaObject = webpage;

        shareHandler.shareMessage(message, false);
    }

    private void shareImage() {
        String imageUrl = shareData.getImageUrl();
        String imagePath = shareData.getUrl();
        // A non-empty value in either field passes this check, but the message built below reads
        // only the image URL.
        if (StringUtils.isEmpty(imageUrl) && StringUtils.isEmpty(imagePath)) {
            notifyFailure(-2, new IllegalArgumentException("share image with null image url or path"));
        }
        else {
            uploadImageThen(new Runnable() {
                @Override
                public void run() {
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    // Text is attached only when it is non-empty, so an image-only share has no
                    // text object.
                    if (StringUtils.isNotEmpty(shareData.getText())) {
                        TextObject textObject = new TextObject();
                        textObject.text = shareData.getText();
                        weiboMessage.textObject = textObject;
                    }

                    ImageObject imageObject = new ImageObject();
                    imageObject.imagePath = shareData.getImageUrl();
                    weiboMessage.imageObject = imageObject;
                    shareHandler.shareMessage(weiboMessage, false);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Routes the SDK's reply intent to the handler, which calls back onWbShareSuccess,
        // onWbShareCancel or onWbShareFail.
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        notifyShareSuccess();
    }

    @Override
    public void onWbShareCancel() {
        notifyCancelled();
    }

    @Override
    public void onWbShareFail() {
        // The SDK supplies no reason here, so a fixed message with code -2 is reported.
        notifyFailure(-2, new Exception("unknown fail from sina sdk"));
    }
}
