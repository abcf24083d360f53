package cn.callalin.android.ui.framework.fetcher;

import android.os.Handler;
import android.os.Looper;

import cn.callalin.android.ui.framework.fetcher.page.PageModel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the pages of a list one after another: load() fetches the current page, loadMore() the
 * next one (page + 1, or the cursor the last page left). The data source runs on a worker
 * thread and the listener hears on the main thread. A load started while one runs is dropped,
 * unless reset() was called in between: reset() discards the result of the running load.
 */
public class PageFetcher<M> {

    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PageModel pageModel;
    private final PageDataSource<M> dataSource;
    private final PageDataSource.PageDataListener<M> listener;
    private boolean loading;
    private int generation;

    public PageFetcher(PageModel pageModel, PageDataSource<M> dataSource, PageDataSource.PageDataListener<M> listener) {
        this.pageModel = pageModel;
        this.dataSource = dataSource;
        this.listener = listener;
    }

    public static PageModel createPageModel(PageModel.PageMode pageMode) {
        return createPageModel(pageMode, DEFAULT_PAGE_SIZE);
    }

    public static PageModel createPageModel(PageModel.PageMode pageMode, int pageSize) {
        return new PageModel(pageMode, pageSize);
    }

    /** Starts again from the given cursor (CURSOR mode). */
    public synchronized void reset(String cursor) {
        pageModel.setCursor(cursor);
        pageModel.setHasMore(null);
        generation++;
        loading = false;
    }

    /** Starts again from the given page (PAGE mode). */
    public synchronized void reset(int page) {
        pageModel.setPage(page);
        pageModel.setHasMore(null);
        generation++;
        loading = false;
    }

    public void load() {
        fetch(snapshot(false));
    }

    public void loadMore() {
        fetch(snapshot(true));
    }

    private synchronized PageModel snapshot(boolean next) {
        PageModel model = new PageModel(pageModel.getPageMode(), pageModel.getPageSize());
        model.setPage(next ? pageModel.getPage() + 1 : pageModel.getPage());
        model.setCursor(pageModel.getCursor());
        return model;
    }

    private void fetch(final PageModel model) {
        final int gen;
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
            gen = generation;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<M> data = null;
                try {
                    data = dataSource.loadPage(model);
                } catch (RuntimeException ignored) {
                    // A failing source is a failed page.
                }
                final List<M> result = data;
                synchronized (PageFetcher.this) {
                    if (gen != generation) {
                        return;
                    }
                    loading = false;
                    if (result != null) {
                        pageModel.setPage(model.getPage());
                        pageModel.setCursor(model.getCursor());
                        pageModel.setHasMore(model.hasMore());
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSuccess(model, result);
                        } else {
                            listener.onFailure(model);
                        }
                    }
                });
            }
        });
    }
}
