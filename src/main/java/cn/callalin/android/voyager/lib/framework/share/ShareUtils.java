/*
 * Thin helpers that set the target channel on share parameters and hand them to the ShareManager
 * singleton. A listener base supplies default toast and log reactions. share goes through
 * ShareManager.share, while shareWithLoader passes the parameters straight to the manager's
 * executor. ShareDialog picks between the two by ShareData2.directShare.
 */
package cn.callalin.android.voyager.lib.framework.share;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2;
import cn.callalin.android.share.refactor.ShareChannel;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.listener.ShareListener;
import cn.callalin.android.voyager.lib.util.ToastUtils;

public class ShareUtils {

    /**
     * Subclasses can override only the callbacks they need; onStart does nothing, and the rest log
     * or show a toast.
     */
    public static class ShareCallbackAdapter implements ShareListener {
        @Override
        public void onStart(ShareManager.Params params) {
        }

        @Override
        public void onSuccess(ShareManager.Params params) {
            LogUtils.error("VygShareUtils", "onLoadDataComplete 完成");
        }

        @Override
        public void onError(ShareManager.Params params, Throwable throwable) {
            LogUtils.error("VygShareUtils", "onLoadDataError " + throwable.getMessage());
        }

        @Override
        public void onNotInstalled(ShareManager.Params params, Throwable throwable) {
            ToastUtils.showToast("没有安装这个应用哦~");
        }

        @Override
        public void onShareComplete(ShareChannel2 channel) {
            ToastUtils.showToast("分享成功");
        }

        @Override
        public void onShareError(ShareChannel2 channel, int errorCode, Throwable throwable) {
            ToastUtils.showToast("分享失败~");
        }

        @Override
        public void onShareStart(ShareChannel2 channel) {
            ToastUtils.showToast("取消分享");
        }
    }

    public static void share(ShareManager.Params params, ShareChannel shareChannel, ShareListener listener) {
        // This mutates the caller's params, so the channel stays set on the passed object after
        // the call.
        params.setChannel(shareChannel);
        ShareManager.getInstance().share(params, listener);
    }

    public static void shareWithLoader(ShareManager.Params params, ShareChannel shareChannel, ShareListener listener) {
        params.setChannel(shareChannel);
        // The channel is set the same way, but the request goes to the executor instead of through
        // ShareManager.share.
        ShareManager.getInstance().getExecutor().execute(params, listener);
    }
}
