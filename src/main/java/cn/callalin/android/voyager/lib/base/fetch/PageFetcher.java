/*
 * Runs page requests in the background and reports results through a PageCallback, dropping any
 * request that duplicates one still running. fetch builds a key from the page model and callback,
 * records it in inFlightKeys and hands a task to CallalinConfig.executeTask; the task calls the
 * subclass's requestPage, posts onSuccess or onFailure, and finally removes its key so the same
 * page can be fetched again. Both sets are guarded by the fetcher's own monitor.
 */
package cn.callalin.android.voyager.lib.base.fetch;

import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class PageFetcher<T> {

    /**
     * Keys of requests started but not yet finished; a fetch whose key is here is ignored and gets
     * no callback.
     */
    protected final Set<String> inFlightKeys = new HashSet<>();
    /**
     * Holds each task while it runs; the task removes itself in its finally block.
     */
    protected final Set<Runnable> runningTasks = new HashSet<>();


    protected PageFetcher() {
    }

    /**
     * Called on the executor's thread; returning null is reported as onFailure.
     */
    protected abstract List<T> requestPage(PageModel model);

    public synchronized void fetch(final PageModel model, final PageCallback<T> callback) {
        final String key = buildKey(model, callback);
        if (!inFlightKeys.contains(key)) {
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        final List<T> list = requestPage(model);
                        // A non-null list, even an empty one, counts as success; an exception from
                        // requestPage skips both callbacks but still reaches the finally cleanup.
                        if (list != null) {
                            if (callback != null) {
                                // 主线程执行回调
                                ToastUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(model, list);
                                    }
                                });
                            }
                        } else {
                            if (callback != null) {
                                ToastUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(model);
                                    }
                                });
                            }
                        }
                    } finally {
                        // Locks the same monitor as the synchronized fetch, so removal cannot
                        // interleave with a concurrent add on these HashSets.
                        synchronized (PageFetcher.this) {
                            inFlightKeys.remove(key);
                            runningTasks.remove(this);
                        }
                    }
                }
            };
            // The key is recorded before the task is handed off, so a repeat call arriving before
            // the task starts is already dropped.
            inFlightKeys.add(key);
            runningTasks.add(task);
            CallalinConfig.executeTask(task);
        }
    }

    /**
     * Joins with dots the mode, then the cursor in CURSOR mode or the page number otherwise, the
     * page size and String.valueOf the callback; because the callback is part of the key, the same
     * page asked for by two callbacks runs twice, while one callback asking twice runs once.
     */
    private static String buildKey(PageModel model, Object keyPart) {
        return new StringBuilder()
                .append(model.getPageMode())
                .append(".")
                .append(model.getPageMode() == PageModel.PageMode.CURSOR ? model.getCursor() : model.getPage())
                .append(".")
                .append(model.getPageSize())
                .append(".")
                .append(String.valueOf(keyPart))
                .toString();
    }

    public static interface PageCallback<T> {

        void onSuccess(final PageModel model, final List<T> list);

        void onFailure(final PageModel model);
    }
}
