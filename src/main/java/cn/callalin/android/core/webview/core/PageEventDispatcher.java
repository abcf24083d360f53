/*
 * Broadcasts page lifecycle to weakly held listeners: dispatchPageStarted calls onSuccess and
 * dispatchPageFinished calls onFailure, each with the page id. Both walk the list under its lock
 * and drop entries whose listener has been garbage collected, so pruning happens only during a
 * dispatch.
 */
package cn.callalin.android.core.webview.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PageEventDispatcher {

    private static final class SingletonHolder {
        private static PageEventDispatcher instance = new PageEventDispatcher();
    }

    public static PageEventDispatcher getInstance() {
        return SingletonHolder.instance;
    }

    private final List<WeakReference<JsCallbackListener>> listeners = new ArrayList<>();

    void dispatchPageStarted(String pageId) {
        // The size check is made before locking, so an empty list skips the lock altogether.
        if (!listeners.isEmpty()) {
            synchronized (listeners) {
                Iterator<WeakReference<JsCallbackListener>> iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    WeakReference<JsCallbackListener> weakRef = iterator.next();
                    JsCallbackListener listener = weakRef.get();

                    if (listener != null) {
                        // Callbacks run on the caller's thread while the list's lock is held.
                        listener.onSuccess(pageId);
                    } else {
                        iterator.remove();
                    }
                }
            }
        }
    }

    void dispatchPageFinished(String pageId) {
        if (!listeners.isEmpty()) {
            synchronized (listeners) {
                Iterator<WeakReference<JsCallbackListener>> iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    WeakReference<JsCallbackListener> weakRef = iterator.next();
                    JsCallbackListener listener = weakRef.get();

                    if (listener != null) {
                        listener.onFailure(pageId);
                    } else {
                        iterator.remove();
                    }
                }
            }
        }
    }

}
