/*
 * QQ channel in which authorize and share both register the listener, get back an id, and start
 * QQAssistActivity, a BaseShareActivity subclass, with that id. Before sharing it checks that a QQ
 * or TIM client is present and that the type is supported; errors raised before the screen starts
 * go straight to the listener. Subclasses change the scene and the supported types through
 * getShareScene and supports.
 */
package cn.callalin.android.share.callalin_share_sdk.model;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.share.callalin_share_sdk.activity.QQAssistActivity;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareDataListener;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareListener;
import cn.callalin.android.share.callalin_share_sdk.data.ShareData;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareType;
import cn.callalin.android.share.refactor.check.ShareAppChecker;

import com.tencent.tauth.Tencent;

public class QqShareChannel extends ShareChannel2 {

    @Override
    public void authorize(ShareDataListener listener) {
        long listenerId = registerCallback(listener);
        QQAssistActivity.start(CallalinConfig.getContext(), QQAssistActivity.class,
                listenerId, getAppKey());
    }

    @Override
    public void logout() {
        Tencent api = Tencent.createInstance(getAppKey(), CallalinConfig.getContext());
        // Logout is skipped when no Tencent instance comes back.
        if (api != null) {
            api.logout(CallalinConfig.getContext());
        }
    }

    @Override
    protected void doShare(ShareManager.Params params, ShareListener listener) {
        // Without a client, a listener gets code -2; with no listener a toast is shown instead.
        if (!isInstalled()) {
            if (listener != null) {
                listener.onShareError(this, -2, new IllegalStateException("未安装QQ客户端"));
            } else {
                ToastUtils.showToast("未安装QQ客户端！！");
            }
            return;
        }

        try {
            // The type check comes before registerCallback, so if it throws nothing is registered
            // yet; any exception in this block reaches the listener with code 0.
            checkSupported(params.getType());
            long listenerId = registerCallback(listener);
            ShareData data = buildShareData(params);
            QQAssistActivity.start(CallalinConfig.getContext(), QQAssistActivity.class,
                    listenerId, getAppKey(), getShareScene(), data);
        } catch (Exception e) {
            if (listener != null) {
                listener.onShareError(this, 0, e);
            }
        }
    }

    public boolean isInstalled() {
        try {
            // Counts as installed only when checkInstalled returns without throwing for these two
            // packages; any exception counts as not installed.
            ShareAppChecker.checkInstalled("com.tencent.mobileqq", "com.tencent.tim");
            return true;
        } catch (Exception e) {
            // no-op
        }
        return false;
    }

    /**
     * Scene value passed to QQAssistActivity; the Qzone subclass overrides it with 3.
     */
    protected int getShareScene() {
        // QQ好友
        return 2;
    }

    @Override
    public boolean supports(ShareType shareType) {
        // Text and video are not listed, so they return false.
        switch (shareType) {
            case SHARE_WEBPAGE:
            case SHARE_IMAGE:
            case SHARE_MUSIC:
            case SHARE_APPS:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String getChannelName() {
        return "qq";
    }
}
