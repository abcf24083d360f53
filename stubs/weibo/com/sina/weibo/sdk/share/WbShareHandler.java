// Stand-in for the Weibo 4.x SDK (com.sina.weibo.sdk), which no registry serves. A share is handed
// to the Weibo app by an Intent where it is installed; the app answers with a new Intent to the
// sharing Activity, which doResultIntent reads. Where Weibo is not installed a toast says so.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    /** Extra of the Weibo app's answer: 0 success, 1 cancel, 2 fail. */
    public static final String KEY_ERRCODE = "_weibo_resp_errcode";

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered || !WbSdk.isWbInstall(activity)) {
            Log.w("WbShareHandler", "Weibo is not installed");
            Toast.makeText(activity, "Weibo is not installed", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(ACTION_SHARE).setPackage(WbSdk.WEIBO_PACKAGE);
        intent.putExtra("_weibo_appKey", WbSdk.getAuthInfo().getAppKey());
        intent.putExtra("_weibo_appPackage", activity.getPackageName());
        if (message.textObject != null) {
            intent.putExtra("_weibo_message_text", message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra("_weibo_message_image", message.imageObject.imagePath);
        }
        if (message.mediaObject != null) {
            intent.putExtra("_weibo_message_media_title", message.mediaObject.title);
            intent.putExtra("_weibo_message_media_url", message.mediaObject.actionUrl);
            intent.putExtra("_weibo_message_media_thumb", message.mediaObject.thumbData);
        }
        activity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(KEY_ERRCODE)) {
            return;
        }
        switch (intent.getIntExtra(KEY_ERRCODE, -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
        }
    }
}
