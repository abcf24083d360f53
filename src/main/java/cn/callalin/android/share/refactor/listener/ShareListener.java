package cn.callalin.android.share.refactor.listener;

import cn.callalin.android.share.callalin_share_sdk.contract.ShareListener2;
import cn.callalin.android.share.refactor.ShareManager;

/**
 * Adds the launch-stage events to the per-channel events from ShareListener2. onStart runs before
 * channel checks, onNotInstalled when a required client package is missing.
 */
public interface ShareListener extends ShareListener2, ShareCallback {

    /**
     * the method will be called when perform share operation
     * @param params ShareManager.Params
     */
    void onStart(ShareManager.Params params);

    /**
     * the method will be called when the target client isNot installed
     * @param params ShareManager.Params
     * @param th Throwable
     */
    void onNotInstalled(ShareManager.Params params, Throwable th);
}
