/*
 * Process-wide registry of PostListener callbacks, which FeedbackPostPresenter notifies after a
 * successful submission.
 */
package cn.callalin.android.feedback.lib.feedbackpost.listener;

import cn.callalin.android.core.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PostListenerManager {
    private List<PostListener> listeners;
    private static volatile PostListenerManager instance;

    private PostListenerManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static PostListenerManager getInstance() {
        if (instance == null) {
            synchronized (PostListenerManager.class) {
                if (instance == null) {
                    instance = new PostListenerManager();
                }
            }
        }
        return instance;
    }

    /**
     * The list is created on the first add. The same listener can be added twice and would then be
     * notified twice.
     */
    public void addListener(PostListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Removes only the first occurrence of the listener.
     */
    public void removeListener(PostListener listener) {
        if (CollectionUtils.isNotEmpty((Collection) listeners) && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Calls listeners in the order they were added; with none registered it does nothing.
     */
    public void notifyListeners() {
        if (CollectionUtils.isNotEmpty((Collection) listeners)) {
            for (PostListener listener : listeners) {
                listener.onPostFinished();
            }
        }
    }
}
