package cn.callalin.android.share.callalin_share_sdk.contract;

import cn.callalin.android.share.callalin_share_sdk.data.ShareUserInfo;
import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2;

/**
 * 用户信息的获取回调
 */
public abstract class ShareDataListener implements ShareListener {

    /**
     * This is final and empty, so subclasses receive their result through onShareData instead of
     * completion.
     */
    @Override
    public final void onShareComplete(ShareChannel2 content) {

    }

    public abstract void onShareData(ShareChannel2 content, ShareUserInfo shareUserInfo);
}
