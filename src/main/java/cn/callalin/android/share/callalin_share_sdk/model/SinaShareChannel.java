/*
 * Weibo channel that only shares: authorize and logout throw UnsupportedOperationException.
 * doShare checks through the Weibo SDK that the client is installed, checks the type, registers
 * the listener, and starts SinaAssistActivity with the id and the built data.
 */
package cn.callalin.android.share.callalin_share_sdk.model;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.share.callalin_share_sdk.activity.SinaAssistActivity;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareDataListener;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareListener;
import cn.callalin.android.share.callalin_share_sdk.data.ShareData;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareType;

import com.sina.weibo.sdk.WbSdk;

public class SinaShareChannel extends ShareChannel2 {

    public SinaShareChannel() {
        super();
    }

    @Override
    public void authorize(ShareDataListener listener) {
        throw new UnsupportedOperationException("sina authorize is not support yet");
    }

    @Override
    public void logout() {
        throw new UnsupportedOperationException("sina authorize is not support yet");
    }

    @Override
    protected void doShare(ShareManager.Params params, ShareListener listener) {
        // A missing client is reported to the listener as code -2, or as a toast when there is no
        // listener.
        if (!isInstalled()) {
            if (listener != null) {
                listener.onShareError(this, -2, new IllegalStateException("未安装微博客户端"));
            } else {
                ToastUtils.showToast("未安装微博客户端！！");
            }
            return;
        }
        try {
            // The type check precedes registration, so a rejected type leaves no session in the
            // cache; exceptions reach the listener as code 0 and are dropped when it is null.
            checkSupported(params.getType());
            long listenerId = registerCallback(listener);
            ShareData data = buildShareData(params);
            // The share type argument is -1 because this channel has no scene override.
            SinaAssistActivity.start(CallalinConfig.getContext(), SinaAssistActivity.class, listenerId, getAppKey(), -1, data);
        } catch (Exception e) {
            if (listener != null)
                listener.onShareError(this, 0, e);
        }
    }

    @Override
    public final String getChannelName() {
        return "weibo";
    }

    @Override
    public boolean supports(ShareType shareType) {
        // Music, video and apps fall outside these three and return false.
        return shareType == ShareType.SHARE_TEXT
                || shareType == ShareType.SHARE_IMAGE
                || shareType == ShareType.SHARE_WEBPAGE;
    }

    public boolean isInstalled() {
        return WbSdk.isWbInstall(CallalinConfig.getContext());
    }
}
