/*
 * Fallback listener that DefaultShareExecutor uses when the caller passes none. Stage events
 * (start, and fetch success or error) do nothing here, while the channel outcome events and the
 * missing-client event each show a fixed toast.
 */
package cn.callalin.android.share.refactor.listener;

import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2;
import cn.callalin.android.share.refactor.ShareManager;

public class DefaultShareListener implements ShareListener {

    @Override
    public void onSuccess(ShareManager.Params params) {

    }

    @Override
    public void onError(ShareManager.Params params, Throwable throwable) {

    }

    @Override
    public void onShareComplete(ShareChannel2 shareChannel2) {
        ToastUtils.showToast("分享成功");
    }

    @Override
    public void onShareError(ShareChannel2 shareChannel2, int code, Throwable throwable) {
        ToastUtils.showToast("分享失败");
    }

    @Override
    public void onShareStart(ShareChannel2 shareChannel2) {
        ToastUtils.showToast("分享取消");
    }

    @Override
    public void onStart(ShareManager.Params params) {

    }

    @Override
    public void onNotInstalled(ShareManager.Params params, Throwable throwable) {
        ToastUtils.showToast("客户端没有安装!");
    }
}
