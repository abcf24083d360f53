package cn.callalin.android.share.refactor.listener;

import cn.callalin.android.share.refactor.ShareManager;

/**
 * Result of the data-fetch stage. DefaultShareExecutor posts both methods to the UI thread.
 */
public interface ShareCallback {

    /**
     * the method will be called when finished successfully
     * @param params ShareManager.Params
     */
    void onSuccess(ShareManager.Params params);

    /**
     * the method will be called when an error is thrown
     * @param params ShareManager.Params
     * @param throwable Throwable throwable
     */
    void onError(ShareManager.Params params, Throwable throwable);
}
