package cn.callalin.android.share.refactor.listener;

import cn.callalin.android.share.refactor.ShareManager;

/**
 * ShareListener extends ShareCallback, so an argument statically typed ShareListener selects the
 * second overload. Anything typed ShareCallback selects the first.
 */
public interface ShareExecutor {

    /**
     * the method will be called when perform share operation
     * @param params ShareManager.Params
     * @param callback ShareCallback
     */
    void execute(ShareManager.Params params, ShareCallback callback);

    /**
     * the method will be called when perform share operation
     * @param params ShareManager.Params
     * @param callback ShareListener
     */
    void execute(ShareManager.Params params, ShareListener callback);
}
