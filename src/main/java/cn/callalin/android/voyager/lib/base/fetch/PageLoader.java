/*
 * Keeps paging state for one list on top of a PageFetcher: refresh re-requests the stored model,
 * loadMore requests the next page or cursor, and ForwardingCallback records the model and hasMore
 * before passing results to the listener. One ForwardingCallback serves every request, so the
 * fetcher drops a repeat request for the same page while it is still running.
 */
package cn.callalin.android.voyager.lib.base.fetch;

import cn.callalin.android.voyager.lib.base.fetch.page.PageModel;

import java.util.ArrayList;
import java.util.List;

public class PageLoader<T> {

    private final PageFetcher<T> fetcher;
    private final PageFetcher.PageCallback<T> listener;
    private final PageFetcher.PageCallback<T> internalCallback;
    private PageModel model;
    /**
     * Starts true and changes only on success: false after an empty list, true after a non-empty
     * or null one.
     */
    private boolean hasMore;

    /**
     * Cursor mode starts from a null cursor and page mode from page 1; both use a page size of 20.
     */
    public static PageModel createInitialModel(PageModel.PageMode pageMode) {
        if (pageMode == PageModel.PageMode.CURSOR) {
            return new PageModel(null, 20, PageModel.PageMode.CURSOR);
        } else {
            return new PageModel(1, 20, PageModel.PageMode.PAGE);
        }
    }

    public PageLoader(PageModel initialModel, PageFetcher<T> fetcher, PageFetcher.PageCallback<T> listener) {
        this.fetcher = fetcher;
        this.listener = listener;
        this.model = initialModel;
        this.internalCallback = new ForwardingCallback();
        this.hasMore = true;
    }

    /**
     * Re-requests the model saved by the last success, so after pages 1 to 3 have loaded it
     * fetches page 3 again unless setPage or setCursor moved it first.
     */
    public void refresh() {
        fetcher.fetch(this.model, internalCallback);
    }

    public void loadMore() {
        // After an empty page nothing is requested; the listener hears an empty page again.
        if (!hasMore) {
            listener.onSuccess(nextPageModel(this.model), new ArrayList<T>());
            return;
        }
        fetcher.fetch(nextPageModel(this.model), internalCallback);
    }

    // Page模式：
    public void setPage(int page) {
        if (model.getPageMode() == PageModel.PageMode.PAGE) {
            model.setPage(page);
        }
    }

    public int getPage() {
        return model.getPage();
    }

    // Cursor模式：
    public void setCursor(String cursor) {
        // Ignored in page mode, just as setPage is ignored in cursor mode.
        if (model.getPageMode() == PageModel.PageMode.CURSOR) {
            model.setCursor(cursor);
            model.setNextPageCursor(null);
        }
    }

    /**
     * 获取下一页的查询条件
     */
    private PageModel nextPageModel(PageModel oldModel) {
        // Works on a copy, so the stored model changes only when a request succeeds; a stored page
        // 3 yields a request for page 4, while cursor mode moves the stored next-page cursor into
        // the cursor.
        PageModel newModel = oldModel.copy();
        if (newModel.getPageMode() == PageModel.PageMode.CURSOR) {
            newModel.setCursor(newModel.getNextPageCursor());
        } else {
            newModel.setPage(newModel.getPage() + 1);
        }
        return newModel;
    }

    private class ForwardingCallback implements PageFetcher.PageCallback<T> {
        @Override
        public void onSuccess(PageModel model, List<T> list) {
            hasMore = list != null ? !list.isEmpty() : true;
            // Failures leave model and hasMore untouched, so calling loadMore again requests the
            // same next page.
            PageLoader.this.model = model;  // 记录上次请求的PageModel
            listener.onSuccess(model, list);
        }

        @Override
        public void onFailure(PageModel model) {
            listener.onFailure(model);
        }
    }
}
