/*
 * Receives a share's start, its failure with an integer code and a throwable, and its completion,
 * each with the ShareChannel2.
 */
package cn.callalin.android.share.callalin_share_sdk.contract;

import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2;

/**
 * 分享监听
 */
public interface ShareListener {

    void onShareStart(ShareChannel2 content);

    void onShareError(ShareChannel2 content, int code, Throwable error);

    void onShareComplete(ShareChannel2 content);

}
