/*
 * Bridges a share or login request to a platform screen and reports the outcome back to the
 * caller. A static start method packs a listener id, app id, launch type, share type and ShareData
 * into intent extras. onCreate reads them back, preferring a saved state when one exists, and
 * looks up the caller's ShareSession in CallbackCache by that id. Subclasses do the platform work
 * in initContent and end with one of the notify methods, each of which tells the listener when one
 * is present and then finishes. When the screen is finishing, onDestroy removes the session from
 * the cache.
 */
package cn.callalin.android.share.callalin_share_sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RestrictTo;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.share.callalin_share_sdk.cache.CallbackCache;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareDataListener;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareSession;
import cn.callalin.android.share.callalin_share_sdk.contract.ValueCallback2;
import cn.callalin.android.share.callalin_share_sdk.data.ShareData;
import cn.callalin.android.share.callalin_share_sdk.data.ShareUserInfo;
import cn.callalin.android.share.callalin_share_sdk.stats.ShareImageUtils;
import cn.callalin.android.share.callalin_share_sdk.stats.ShareStatReporter;

public abstract class BaseShareActivity extends Activity {
    /**
     * Key into CallbackCache; it is -1 when the bundle lacks it.
     */
    protected long listenerId;
    /**
     * Session registered under listenerId, or null when nothing is registered; every notify method
     * checks for null before using it.
     */
    protected ShareSession callback;
    protected String appId;

    protected ShareData shareData;
    /**
     * launchType is 0 from the login start, 1 from the share start, and -1 when the bundle lacks
     * it.
     */
    protected int launchType, shareType;


    /**
     * Login entry with launch type 0, share type -1 and no ShareData, so shareData stays null on
     * this path and uploadImageThen cannot be used.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void start(Context context, Class<? extends BaseShareActivity> clazz, long listenerId, String appId) {
        launch(context, clazz, listenerId, appId, 0, -1, null);
    }

    /**
     * Share entry with launch type 1 and the caller's scene and data.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void start(Context context, Class<? extends BaseShareActivity> clazz,
                             long listenerId, String appId, int shareType, ShareData shareData) {
        launch(context, clazz, listenerId, appId, 1, shareType, shareData);
    }

    private static void launch(Context context, Class<? extends BaseShareActivity> clazz,
                               long listenerId, String appId, int launchType, int shareType, ShareData shareData) {
        Intent intent = new Intent(context, clazz);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as the application context; without it the start throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // These keys are read again in onCreate and written in onSaveInstanceState, so renaming
        // one means changing all three places.
        intent.putExtra("BaseAssistActivity.listenerId", listenerId);
        intent.putExtra("BaseAssistActivity.appId", appId);
        intent.putExtra("BaseAssistActivity.launch_type", launchType);
        intent.putExtra("BaseAssistActivity.share_type", shareType);
        intent.putExtra("BaseAssistActivity.shareData", shareData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state wins over the intent, so a recreated screen restores what
        // onSaveInstanceState wrote rather than the original extras.
        Bundle bundle = savedInstanceState;
        if (savedInstanceState == null && getIntent() != null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            listenerId = bundle.getLong("BaseAssistActivity.listenerId", -1);
            appId = bundle.getString("BaseAssistActivity.appId", "");
            // Read after listenerId so the lookup uses the restored key; it returns null when
            // nothing is registered under that key.
            callback = CallbackCache.getInstance().get(listenerId);
            shareData = bundle.getParcelable("BaseAssistActivity.shareData");
            launchType = bundle.getInt("BaseAssistActivity.launch_type", -1);
        }
        // Runs even when bundle is null, in which case subclasses see every field at its default.
        initContent(bundle);
        // 关闭界面切换动画
        overridePendingTransition(0, 0);
    }

    protected abstract void initContent(Bundle bundle);

    /**
     * 如果ShareData中没有ImageUrl而有Url，先由Url得到图片地址，再执行action
     */
    protected void uploadImageThen(final Runnable action) {
        String imageUrl = shareData.getImageUrl();
        String url = shareData.getUrl();
        // Downloads only when imageUrl is empty and url is set; in that case the callback replaces
        // imageUrl with the local path before action runs, otherwise action runs at once on the
        // calling thread.
        if (StringUtils.isEmpty(imageUrl) && StringUtils.isNotEmpty(url)) {
            ShareImageUtils.downloadToFile(url, new ValueCallback2<String>() {
                @Override
                public void onResult(String localPath) {
                    shareData.setImageUrl(localPath);
                    action.run();
                }
            });
        } else {
            action.run();
        }
    }

    protected void notifySuccess(ShareUserInfo shareUserInfo) {
        // With no listener there is nobody to tell, so the screen just closes.
        if (callback == null || callback.getListener() == null) {
            finish();
            return;
        }
        // Only a ShareDataListener can receive user info; any other listener gets an error with
        // code -100 instead.
        if (callback.getListener() instanceof ShareDataListener) {
            ((ShareDataListener) callback.getListener()).onShareData(callback.getContent(), shareUserInfo);
        } else {
            callback.getListener().onShareError(callback.getContent(), -100,
                    new IllegalArgumentException("please use PlatformLoginCallback instead !"));
        }
        finish();
    }

    protected void notifyShareSuccess() {
        if (callback != null && callback.getListener() != null) {
            callback.getListener().onShareComplete(callback.getContent());
        }
        // Stats are reported only when ShareData exists, which the login entry never supplies.
        if (shareData != null) {
            ShareStatReporter.reportSuccess(shareData.getPath(), shareData.getUserName(), shareData.getProgramId());
        }
        finish();
    }

    protected void notifyFailure(int errorCode, Throwable throwable) {
        if (callback != null && callback.getListener() != null) {
            callback.getListener().onShareError(callback.getContent(), errorCode, throwable);
        }
        if (shareData != null) {
            ShareStatReporter.reportFail(shareData.getPath(), shareData.getUserName(), shareData.getProgramId());
        }
        finish();
    }

    protected void notifyCancelled() {
        if (callback != null && callback.getListener() != null) {
            callback.getListener().onShareStart(callback.getContent());
        }
        if (shareData != null) {
            ShareStatReporter.reportCancel(shareData.getPath(), shareData.getUserName(), shareData.getProgramId());
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys onCreate reads, so a recreated screen gets its id, data and types
        // back.
        outState.putLong("BaseAssistActivity.listenerId", listenerId);
        outState.putString("BaseAssistActivity.appId", appId);
        outState.putParcelable("BaseAssistActivity.shareData", shareData);
        outState.putInt("BaseAssistActivity.launch_type", launchType);
        outState.putInt("BaseAssistActivity.share_type", shareType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCallback();
    }

    protected void releaseCallback() {
        // Only a finishing screen drops the session; a destroy for recreation keeps it, so the new
        // instance, reading the same listenerId from saved state, still finds it.
        if (isFinishing())
            CallbackCache.getInstance().unregister(listenerId);
    }
}
