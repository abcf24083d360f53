/*
 * Pairs the ShareListener to notify with the ShareChannel2 content that a share works on.
 */
package cn.callalin.android.share.callalin_share_sdk.contract;

import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2;

/**
 * 分享会话
 */
public interface ShareSession {

    ShareListener getListener();

    ShareChannel2 getContent();
}
