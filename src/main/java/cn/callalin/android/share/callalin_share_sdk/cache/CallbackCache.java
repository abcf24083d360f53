/*
 * Process-wide registry that maps a long listener id to the ShareSession waiting for a share or
 * login result; channels register, and share screens look up and remove entries.
 */
package cn.callalin.android.share.callalin_share_sdk.cache;

import android.support.v4.util.LongSparseArray;

import cn.callalin.android.share.callalin_share_sdk.contract.ShareSession;

public class CallbackCache {

    private final LongSparseArray<ShareSession> callbacks = new LongSparseArray<>();
    private static final CallbackCache INSTANCE = new CallbackCache();

    public static CallbackCache getInstance() {
        return INSTANCE;
    }

    private CallbackCache() {
        // no-op
    }

    public void register(long key, ShareSession shareSession) {
        // A null session is ignored rather than stored.
        if (shareSession != null)
            callbacks.put(key, shareSession);
    }

    public ShareSession get(long key) {
        return callbacks.size() == 0 ? null : callbacks.get(key);
    }

    public void unregister(long key) {
        callbacks.remove(key);
    }
}
