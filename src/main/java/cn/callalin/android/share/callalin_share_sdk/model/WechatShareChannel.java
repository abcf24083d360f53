/*
 * WeChat channel covering login, message share, subscribe messages and mini-program launch. Each
 * entry first checks that WeChat has a launch intent, registers the listener to get an id, and
 * starts WXAssistActivity with that id and the app key. WXCallbackActivity in this package later
 * finds the session in CallbackCache by id and reports the result. Subclasses change only the
 * scene, through getShareScene.
 */
package cn.callalin.android.share.callalin_share_sdk.model;

import android.content.Intent;
import android.content.pm.PackageManager;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.share.callalin_share_sdk.activity.WXAssistActivity;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareDataListener;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareListener;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareMessageListener;
import cn.callalin.android.share.callalin_share_sdk.data.ShareData;
import cn.callalin.android.share.callalin_share_sdk.data.WXLaunchProgramData;
import cn.callalin.android.share.callalin_share_sdk.data.WXSubscribeMessage;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareType;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatShareChannel extends ShareChannel2 {

    public WechatShareChannel() {
        super();
    }

    @Override
    public void authorize(ShareDataListener listener) {
        // Without a client, login shows only a toast; the listener is not told.
        if (!isInstalled()) {
            ToastUtils.showToast("未安装微信客户端！！");
            return;
        }
        // Registration follows the install check, so no session is left behind when WeChat is
        // missing.
        long listenerId = registerCallback(listener);
        WXAssistActivity.start(CallalinConfig.getContext(), WXAssistActivity.class, listenerId, getAppKey());
    }

    @Override
    public void logout() {
        // Unregisters the app from a WeChat API object built with this channel's key.
        IWXAPI api = WXAPIFactory.createWXAPI(CallalinConfig.getContext(), getAppKey());
        api.unregisterApp();
    }

    @Override
    protected void doShare(ShareManager.Params params, ShareListener listener) {
        if (!isInstalled()) {
            if (listener != null) {
                listener.onShareError(this, -2, new IllegalStateException("未安装微信客户端"));
            } else {
                ToastUtils.showToast("未安装微信客户端！！");
            }
            return;
        }
        try {
            // The type check comes before registration, as in the other channels; any exception in
            // this block goes to the listener with code 0.
            checkSupported(params.getType());
            long listenerId = registerCallback(listener);
            ShareData data = buildShareData(params);
            WXAssistActivity.start(CallalinConfig.getContext(), WXAssistActivity.class,
                    listenerId, getAppKey(), getShareScene(), data);
        } catch (Exception e) {
            if (listener != null) {
                listener.onShareError(this, 0, e);
            }
            // In debuggable builds a failure also shows a toast.
            if (CallalinConfig.isDebuggable()) {
                ToastUtils.showToast("是不是又用debug包测试微信分享了，去角落里哭一会儿吧。");
            }
        }
    }

    public void shareSubscribeMessage(WXSubscribeMessage message, ShareListener listener) {
        if (!isInstalled()) {
            if (listener != null) {
                listener.onShareError(this, -2, new IllegalStateException("未安装微信客户端"));
            } else {
                ToastUtils.showToast("未安装微信客户端！！");
            }
            return;
        }
        // Subscribe messages skip checkSupported; the message goes to
        // WXAssistActivity.launchSubscribe together with the id.
        long listenerId = registerCallback(listener);
        WXAssistActivity.launchSubscribe(CallalinConfig.getContext(), message, listenerId, getAppKey());
    }

    public void shareMiniProgram(WXLaunchProgramData programData, ShareMessageListener listener) {
        if (!isInstalled()) {
            if (listener != null) {
                listener.onShareError(this, -2, new IllegalStateException("未安装微信客户端"));
            } else {
                ToastUtils.showToast("未安装微信客户端！！");
            }
            return;
        }
        // The listener is registered as a ShareMessageListener, which is the type
        // WXCallbackActivity checks before passing on the mini-program's extMsg text.
        long listenerId = registerCallback(listener);
        WXAssistActivity.launchProgram(CallalinConfig.getContext(), programData, listenerId, getAppKey());
    }

    public boolean isInstalled() {
        try {
            PackageManager manager = CallalinConfig.getContext().getPackageManager();
            // Counts as installed when the package manager has a launch intent for the WeChat
            // package; any exception counts as not installed.
            Intent intent = manager.getLaunchIntentForPackage("com.tencent.mm");
            if (intent != null)
                return true;
        } catch (Exception e) {
            // no-op
        }
        return false;
    }

    @Override
    public final String getChannelName() {
        return "wechat";
    }

    @Override
    public boolean supports(ShareType shareType) {
        // Apps is not listed, so it returns false here, unlike in the QQ channel.
        switch (shareType) {
            case SHARE_TEXT:
            case SHARE_IMAGE:
            case SHARE_MUSIC:
            case SHARE_VIDEO:
            case SHARE_WEBPAGE:
                return true;
            default:
                return false;
        }
    }

    /**
     * 分享目标
     *
     * @return 分享目标
     */
    protected int getShareScene() {
        // Default scene; the moments subclass returns 2 instead.
        return 1;
    }
}
