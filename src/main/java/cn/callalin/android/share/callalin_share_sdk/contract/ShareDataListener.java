package cn.callalin.android.share.callalin_share_sdk.contract;

import cn.callalin.android.share.callalin_share_sdk.data.ShareUserInfo;
import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2;

/**
 * 用户信息的获取回调
 */
public abstract class ShareDataListener implements ShareListener {

    /**
     * This is final: a sign-in reports its result through onShareData, onShareError and
     * onShareComplete, so the cancel that BaseShareActivity sends here ends it as onShareComplete.
     */
    @Override
    public final void onShareStart(ShareChannel2 content) {
        onShareComplete(content);
    }

    public abstract void onShareData(ShareChannel2 content, ShareUserInfo shareUserInfo);
}
