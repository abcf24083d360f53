package cn.callalin.android.share.refactor.listener;

import cn.callalin.android.share.refactor.ShareManager;

/**
 * Adds the launch-stage events to the per-channel events from the sdk ShareListener. onStart runs before
 * channel checks, onNotInstalled when a required client package is missing.
 */
public interface ShareListener extends cn.callalin.android.share.callalin_share_sdk.contract.ShareListener, ShareCallback {

    /**
     * the method will be called when perform share operation
     * @param params ShareManager.Params
     */
    void onStart(ShareManager.Params params);

    /**
     * the method will be called when the target client isNot installed
     * @param params ShareManager.Params
     * @param throwable Throwable
     */
    void onNotInstalled(ShareManager.Params params, Throwable throwable);
}
