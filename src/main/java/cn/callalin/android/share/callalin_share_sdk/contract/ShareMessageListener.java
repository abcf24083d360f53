/*
 * Share listener that adds an abstract callback carrying a text message next to the ShareListener
 * events.
 */
package cn.callalin.android.share.callalin_share_sdk.contract;

import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2;

/**
 * 带消息回调的分享监听
 */
public abstract class ShareMessageListener implements ShareListener {

    public abstract void onShareMessage(ShareChannel2 content, String message);
}
