/*
 * Drives a pull-to-refresh list that loads data page by page. A PageFetcher, created on first use,
 * loads pages asynchronously and reports through fetcherCallback to onDataLoaded or onDataError.
 * Those handlers merge the items into the adapter and switch between the loading, empty, error and
 * bottom load-more views. Scroll events reach handleScroll, which decides when to request the next
 * page and uses lastTotal to avoid repeating a request for a list size already handled. They also
 * reach handleScrollState, which in accumulate mode applies items held in pendingItems once
 * scrolling stops. Subclasses supply the data source, page mode and adapter, and tune paging
 * through the overridable hooks.
 */
package cn.callalin.android.ui.framework.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.ViewUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.adapter.PageListAdapter;
import cn.callalin.android.ui.framework.util.SnackbarHelper;
import cn.callalin.android.ui.framework.fetcher.PageDataSource;
import cn.callalin.android.ui.framework.fetcher.PageFetcher;
import cn.callalin.android.ui.framework.fetcher.page.PageModel;
import cn.callalin.android.ui.framework.mvp.BaseModel;
import cn.callalin.android.ui.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncListFragment，提供完整的滚动分页列表交互。
 * PageFetcher 异步取数据，来更新UI。
 */
public abstract class AsyncListFragment<M extends BaseModel> extends LazyLoadFragment {
    protected PullToRefreshBase pullToRefresh;
    protected PageListAdapter<M> adapter;
    protected ViewGroup bottomContainer;
    protected FrameLayout loadingContainer;

    /**
     * Created on first use by getFetcher; refresh and resetFetcher reuse the same instance and
     * only move it back to the start page or cursor.
     */
    private PageFetcher<M> fetcher;

    /**
     * Set on pull-down and cleared in onDataLoaded; while it is true, a second pull does not start
     * another refresh.
     */
    private boolean refreshing;
    /**
     * True while the list is dragged or flung; in accumulate mode, pages that arrive then are held
     * in pendingItems instead of being applied.
     */
    private boolean scrolling;
    /**
     * Records that hideBottomView removed the load-more view, so showBottomView knows it must
     * inflate it again.
     */
    private boolean bottomHidden;
    /**
     * Total item count at the last scroll-triggered page request; most requests fire only once the
     * total grows past it. resetFetcher sets it to 0 and resumeAfterError lowers it by one page
     * size.
     */
    private int lastTotal;
    /**
     * Set only by the prefetch branch in accumulate mode and cleared on every response, success or
     * failure.
     */
    private boolean loadingMore;
    /**
     * Set when a page other than the first fails; resumeAfterError clears it once the user scrolls
     * back away from the end.
     */
    private boolean loadMoreFailed;
    /**
     * Scroll state read from the saved bundle; it is applied after the first successful load and
     * then dropped.
     */
    private Parcelable listState;
    /**
     * Merged list not yet given to the adapter; it is non-null only in accumulate mode, when a
     * page arrived during scrolling.
     */
    private List<M> pendingItems;
    /**
     * Overwritten by getPageMode() when the fetcher is created; it selects the reset, merge and
     * offset logic.
     */
    private PageModel.PageMode pageMode = PageModel.PageMode.CURSOR;
    /**
     * Starts true so the first scroll can request a page; it is updated from each non-empty page.
     */
    private boolean hasMore = true;

    /**
     * Routes fetcher results to onDataLoaded and onDataError.
     */
    private PageDataSource.PageDataListener<M> fetcherCallback = new PageDataSource.PageDataListener<M>() {
        @Override
        public void onSuccess(PageModel pageModel, List<M> dataList) {
            onDataLoaded(pageModel, dataList);
        }

        @Override
        public void onFailure(PageModel pageModel) {
            onDataError(pageModel);
        }
    };

    /**
     * Installed on the list in setupListView; it forwards scroll state changes and positions to
     * the handlers in the scroll section.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // The second argument is true only for SCROLL_STATE_FLING.
            handleScrollState(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE, AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState);
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            handleScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.ui_framework__fragment_base_async_list;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // 初始化PullToRefresh
        pullToRefresh = (PullToRefreshBase) view.findViewById(R.id.common_fragment_listview);
        // Only pull-from-start is enabled, and the pull-up callback below is left empty.
        pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
                // The flag stops a repeated pull from resetting and reloading while a refresh is
                // still pending.
                if (!refreshing) {
                    refreshing = true;
                    refresh();
                }
            }
        });
        // The footer layout is inflated once and attached to the list in setupListView;
        // bottomContainer inside it holds the load-more view that hideBottomView and
        // showBottomView remove and restore.
        View bottom = ViewUtils.inflate(view.getContext(), R.layout.ui_framework__view_common_list_bottom);
        bottomContainer = (ViewGroup) bottom.findViewById(R.id.ui_framework__bottom_view);
        addLoadMoreView(bottomContainer);
        loadingContainer = (FrameLayout) view.findViewById(R.id.ui_framework__loading_container);
        adapter = createAdapter();
        if (pullToRefresh.getRefreshableView() != null) {
            setupListView(bottom);
            scrolling = false;
            loadingMore = false;
        }
    }

    /**
     * Inflates into the bottomContainer field rather than the argument, so that field must be
     * assigned before this is called.
     */
    protected void addLoadMoreView(View bottomContainer) {
        View loadMoreView = ViewUtils.inflate(this.bottomContainer, R.layout.ui_framework__view_bottom_loading_more);
        this.bottomContainer.addView(loadMoreView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring must be enabled through shouldRestoreState; otherwise listState is cleared so
        // onDataLoaded does not reapply any earlier state.
        if (savedInstanceState != null && shouldRestoreState()) {
            listState = savedInstanceState.getParcelable("wanda.feifan.intent.extra.LIST_STATE");
        } else {
            listState = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is saved only once the views exist; the refreshable view is cast to AbsListView
        // and stored under the same key that onCreate reads.
        if (outState != null && pullToRefresh != null && getListView() != null) {
            Parcelable state = ((AbsListView) getRefreshView()).onSaveInstanceState();
            outState.putParcelable("wanda.feifan.intent.extra.LIST_STATE", state);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPreLoad() {
        // Clears any empty or error view before adding the spinner, because both use
        // loadingContainer.
        hideStateViews();
        showLoadingView();
    }

    @Override
    protected void loadData() {
        // Called by LazyLoadFragment once loading is allowed; the fetcher starts at the page or
        // cursor chosen in createFetcher.
        getFetcher().load();
    }

    /**
     * 返回列表数据的拉取器(Fetcher)。
     */
    protected PageFetcher<M> getFetcher() {
        if (fetcher == null) {
            fetcher = createFetcher();
        }
        return fetcher;
    }

    protected ListView getListView() {
        // Returns null when the refreshable view is not a ListView.
        return pullToRefresh.getRefreshableView() instanceof ListView ? pullToRefresh.getRefreshableView() : null;
    }

    protected View getRefreshView() {
        return pullToRefresh.getRefreshableView();
    }

    // ---- 配置 ---- //

    /**
     * @return 是否启用分页
     */
    protected boolean isPagingEnabled() {
        return true;
    }

    protected abstract PageDataSource<M> createDataSource();

    protected abstract PageModel.PageMode getPageMode();

    /**
     * @return 数据是否需要累积，默认不累积
     */
    protected boolean shouldAccumulate() {
        return false;
    }

    /**
     * 滑动到底部时是否拉取下一页的数据
     *
     * @return <code>true</code> - 按正常逻辑（基于pageSize和用户滑动）拉取下一页, <code>false</code> - 不拉取下一页
     */
    protected boolean shouldLoadNextPage() {
        // With the defaults, paging continues while the last page reported more data; overriding
        // isLoadMoreEnabled to return true keeps paging on regardless.
        return hasMore || isLoadMoreEnabled();
    }

    /**
     * @return 是否在确定列表中item数量的情况下自动恢复滚动位置
     */
    protected boolean shouldRestoreState() {
        return false;
    }

    /**
     * @return <code>true</code> - 总是显示加载更多的view, <code>false</code> - 实际按pageSize分页
     */
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    protected int getStartPage() {
        return 0;
    }

    protected String getStartCursor() {
        return null;
    }

    protected int getPageSize() {
        // A non-zero size is passed to the page model; zero makes createFetcher build the model
        // without a size.
        return 20;
    }

    /**
     * Scroll-triggered loads need the adapter to hold more than this many items.
     */
    protected int getMinItemCount() {
        return 0;
    }

    /**
     * 数据累积时，当列表滑动至倒数x个item时开始加载下一页
     *
     * @return 默认为15
     */
    protected int getPrefetchOffset() {
        // Example: with 100 items and an offset of 15, prefetching starts once the end of the
        // visible range reaches 85.
        return 15;
    }

    protected void hideBottomView() {
        // Removes the load-more view entirely instead of just hiding it; bottomHidden tells
        // showBottomView to add it back.
        bottomContainer.removeAllViews();
        bottomHidden = true;
        bottomContainer.setVisibility(View.GONE);
    }

    protected void showBottomView() {
        // Inflates again only after hideBottomView removed the view, so the load-more view is not
        // duplicated.
        if (bottomHidden) {
            bottomHidden = false;
            addLoadMoreView(bottomContainer);
        }
        bottomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 显示数据为空的提示
     * a.错误已经捕获到 onError中
     * b.此方法是 onSuccess 回调成功后显示的
     */
    protected void showEmptyView() {
        // The -1 image id hides the image; tapping the empty view runs tryLoad to request the
        // first page again.
        showEmptyState(-1, StringUtils.getStringById(getEmptyMessageRes()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoad();
            }
        });
    }

    /**
     * 数据为空时的提示文字，子类可覆盖
     */
    protected int getEmptyMessageRes() {
        return R.string.ui_framework__loading_empty_data_message;
    }


    protected void showErrorView() {
        // Null text keeps the layout's default message; the network toast appears only when
        // offline, but a reload is attempted either way.
        showEmptyState(-1, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showToast(R.string.ui_framework__loading_error);
                }
                tryLoad();
            }
        });
    }

    protected void showLoadMoreError() {
        if (!isAdded() || isDetached()) {
            return;
        }
        if (pullToRefresh != null) {
            // The footer is hidden while the Snackbar is shown; its retry action requests the next
            // page and shows the footer again.
            ViewGroup bottom = bottomContainer;
            bottom.setVisibility(View.GONE);
            Snackbar snackbar = SnackbarHelper.make(pullToRefresh, R.string.ui_framework__loading_more_error);
            snackbar.setAction(R.string.ui_framework__retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fetcher.loadMore();
                            showBottomView();
                        }
                    }
            );
            snackbar.show();
        }
    }

    // ---- 数据主要生命周期回调及相关控制 ---- //

    protected void loadMore() {
        // With paging disabled, scroll-triggered requests do nothing.
        if (isPagingEnabled()) {
            getFetcher().loadMore();
        }
    }

    protected void refresh() {
        // Resetting first makes the merge and first-page checks treat the response as page one.
        resetFetcher();
        getFetcher().load();
    }

    /**
     * Hook called after a pull-down refresh's data has arrived and the refresh indicator has been
     * cleared.
     */
    protected void onRefreshDone() {
    }

    /**
     * 重置数据，重载首页数据
     */
    protected void reloadData() {
        // Unlike refresh, this scrolls to the top and goes through tryLoad, which shows the
        // loading view before fetching.
        resetFetcher();
        scrollToTop();
        tryLoad();
    }

    /**
     * 滑动到列表首位
     */
    protected void scrollToTop() {
        if (pullToRefresh.getRefreshableView() instanceof AbsListView) {
            ViewUtils.scrollToTop(((AbsListView) pullToRefresh.getRefreshableView()));
        }
    }

    /**
     * Hook run each time scrolling comes to rest, after any pending items have been applied.
     */
    protected void onIdle() {
    }

    /**
     * Hook run when a fling starts.
     */
    protected void onFling() {
    }

    /**
     * Hook run before the footer and adapter are attached to the list.
     */
    protected void onBeforeSetAdapter() {
    }

    /**
     * 重置默认起始页码
     */
    protected void resetFetcher() {
        // Uses the pageMode cached by createFetcher; setting lastTotal to 0 lets scroll-based
        // paging fire again from the first page.
        if (pageMode == PageModel.PageMode.CURSOR) {
            getFetcher().reset(getStartCursor());
        } else {
            getFetcher().reset(getStartPage());
        }
        lastTotal = 0;
    }

    // 显示在加载的view
    protected void showLoadingView() {
        // The list is made invisible rather than removed, so it keeps its adapter; the spinner is
        // added without clearing the container, which is why onPreLoad calls hideStateViews first.
        if (loadingContainer != null && pullToRefresh != null) {
            pullToRefresh.setVisibility(View.INVISIBLE);
            loadingContainer.setVisibility(View.VISIBLE);
            View loadingView = ViewUtils.inflate(loadingContainer, R.layout.ui_framework__view_loading);
            loadingContainer.addView(loadingView);
        }
    }

    /**
     * 显示列表错误提示view
     *
     * @param bgOfTips 对view设置的图片资源
     * @param tipsText 对view设置提示文字
     */
    protected void showEmptyState(int bgOfTips, String tipsText, View.OnClickListener listener) {
        // Adds the view without clearing the container; both callers, the empty path in
        // onDataLoaded and onDataError, call hideStateViews first.
        if (loadingContainer != null && pullToRefresh != null) {
            pullToRefresh.setVisibility(View.INVISIBLE);
            loadingContainer.setVisibility(View.VISIBLE);
            View errorView = ViewUtils.inflate(loadingContainer, R.layout.ui_framework__empty);
            ImageView backgroud = (ImageView) errorView.findViewById(R.id.ui_framework__empty_view_image);
            TextView tips = (TextView) errorView.findViewById(R.id.ui_framework__empty_view_text);
            // Only a positive resource id is set; 0 or -1 hides the image.
            if (bgOfTips > 0) {
                backgroud.setImageResource(bgOfTips);
            } else {
                backgroud.setVisibility(View.GONE);
            }
            if (tipsText != null) {
                tips.setText(tipsText);
            }
            errorView.setOnClickListener(listener);
            loadingContainer.addView(errorView);
        }
    }

    /**
     * Undoes the loading and empty states by clearing the container and showing the list again.
     */
    protected void hideStateViews() {
        if (loadingContainer != null && pullToRefresh != null) {
            loadingContainer.removeAllViews();
            loadingContainer.setVisibility(View.GONE);
            pullToRefresh.setVisibility(View.VISIBLE);
        }
    }

    // ---- 滚动处理 ---- //

    protected void handleScrollState(boolean isIdle, boolean isFling) {
        // In accumulate mode, a page that arrived mid-scroll is applied here once the list stops.
        if (isIdle) {
            scrolling = false;
            if (shouldAccumulate() && pendingItems != null) {
                adapter.setData(pendingItems);
                pendingItems = null;
            }
            onIdle();
        } else {
            scrolling = true;
            if (isFling) {
                onFling();
            }
        }
    }

    protected void handleScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs before the paging checks, so after a failed load-more, scrolling away from the end
        // restores paging even when the method returns early below.
        resumeAfterError(firstVisibleItem + visibleItemCount, totalItemCount);
        if (!shouldLoadNextPage()) {
            return;
        }
        // 累积数据模式下的处理
        if (shouldAccumulate()) {
            // When the last item is visible, pending items are applied at once and a page is
            // requested unless a prefetch is in flight; this branch does not consult lastTotal.
            if (firstVisibleItem + visibleItemCount == totalItemCount && adapter.getCount() > getMinItemCount()) {
                if (pendingItems != null) {
                    adapter.setData(pendingItems);
                    pendingItems = null;
                }
                if (!loadingMore) {
                    loadMore();
                }
            } else if (firstVisibleItem + visibleItemCount >= totalItemCount - getPrefetchOffset()
                    && adapter.getCount() > getMinItemCount()
                    && totalItemCount > lastTotal) {
                // Example: offset 15, total 60, lastTotal 40. Once the visible range ends at 45,
                // the next page is requested and lastTotal becomes 60, so later scrolls at 60
                // items do nothing until the list grows.
                loadingMore = true;
                lastTotal = totalItemCount;
                loadMore();
            }
        } else {
            // Example: at 20 items with lastTotal 0, reaching the last row requests a page and
            // sets lastTotal to 20; the next request waits until the total exceeds 20.
            if (firstVisibleItem + visibleItemCount == totalItemCount
                    && adapter.getCount() > getMinItemCount()
                    && totalItemCount > lastTotal) {
                lastTotal = totalItemCount;
                loadMore();
            }
        }
    }

    // ----数据响应回调 ---- //

    /**
     * 数据加载成功时的回调
     */
    protected void onDataLoaded(PageModel pageModel, List<M> dataList) {
        // Clears the state views first so that a following empty view replaces the spinner instead
        // of stacking on it.
        hideStateViews();
        loadingMore = false;
        if (refreshing) {
            refreshing = false;
            pullToRefresh.onRefreshComplete();
            onRefreshDone();
        }
        if (CollectionUtils.isNotEmpty(dataList)) {
            // Starts from the adapter's current list. In CURSOR mode, pages after the start cursor
            // are appended to it; in PAGE mode, the page is merged at an offset.
            pendingItems = adapter.getData();
            pendingItems = mergeItems(pendingItems, dataList, pageModel);

            if (shouldAccumulate()) {
                // The first page, or any page that arrives while the list is idle, is applied at
                // once; otherwise the merge waits in pendingItems for handleScrollState or
                // handleScroll.
                if (isFirstPage(pageModel) || !scrolling) {   // 首页数据直接更新
                    adapter.setData(pendingItems);
                    pendingItems = null;
                }
            } else {
                adapter.setData(pendingItems);
                pendingItems = null;
            }

            // A server-given flag takes priority; otherwise a short page ends paging. For example,
            // 12 items with a page size of 20 sets hasMore to false, while exactly 20 keeps it
            // true.
            if (pageModel.hasMore() != null) {
                hasMore = pageModel.hasMore();
            } else {
                updateHasMore(dataList.size(), pageModel.getPageSize());
            }

            // The footer follows shouldLoadNextPage, so the load-more view shows only while
            // further pages may come.
            if (shouldLoadNextPage()) {
                showBottomView();
            } else {
                hideBottomView();
            }
        } else {
            // An empty first page shows the empty state; an empty later page only removes the
            // footer and leaves hasMore unchanged.
            if (isFirstPage(pageModel)) {
                showEmptyView();
            } else {
                hideBottomView();
            }
        }
        // 初始化时恢复 listView 滚动状态
        if (listState != null) {
            // Applied after data arrives so the restored position refers to real rows; this
            // assumes the refreshable view is a ListView.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
    }

    /**
     * A first-page failure replaces the screen with a retry view; a later-page failure keeps the
     * list, shows a Snackbar and sets loadMoreFailed for resumeAfterError.
     */
    protected void onDataError(PageModel pageModel) {
        loadingMore = false;
        if (isFirstPage(pageModel)) {
            hideStateViews();
            showErrorView();
        } else {
            showLoadMoreError();
            loadMoreFailed = true;
        }
    }

    // ---- 其他protected 方法 ---- //

    protected List<M> mergeItems(List<M> currentItems, List<M> newItems, PageModel pageModel) {
        // In CURSOR mode, any cursor other than the start cursor counts as a continuation, and its
        // items are appended to currentItems in place; the start cursor replaces the list with
        // newItems.
        if (pageMode == PageModel.PageMode.CURSOR) {
            if (getStartCursor() != null ? !getStartCursor().equals(pageModel.getCursor()) : pageModel.getCursor() != null) {
                if (currentItems == null) {
                    currentItems = new ArrayList<>();
                }
                currentItems.addAll(newItems);
                return currentItems;
            }
            return newItems;
        } else {
            // Example: page 2 with start page 0 and page size 20 gives offset 40, which is handed
            // to CollectionUtils.merge along with the new items.
            int offset = calcOffset(currentItems, pageModel);
            return CollectionUtils.merge(currentItems, newItems, offset);
        }
    }

    // ---- private methods ---- //

    private void setupListView(View bottom) {
        // A refreshable view that is not an AbsListView gets no footer, adapter or scroll
        // listener.
        if (pullToRefresh.getRefreshableView() instanceof AbsListView) {
            final AbsListView listView = (AbsListView) pullToRefresh.getRefreshableView();
            onBeforeSetAdapter();
            addFooter(listView, bottom);
            listView.setAdapter(adapter);
            listView.setVerticalScrollBarEnabled(false);
            listView.setOnScrollListener(scrollListener);
        }
    }

    private void addFooter(View view, View footer) {
        // Other AbsListView types get no footer, so the bottom load-more view never appears for
        // them.
        if (view instanceof ListView) {
            ((ListView) view).addFooterView(footer);
        }
    }

    /**
     * Caches the subclass's page mode in pageMode, then moves the fetcher to the start cursor or
     * page, as resetFetcher does later.
     */
    private PageFetcher<M> createFetcher() {
        pageMode = getPageMode();
        PageFetcher<M> fetcher;
        if (getPageSize() != 0) {
            fetcher = new PageFetcher<>(PageFetcher.createPageModel(pageMode, getPageSize()), createDataSource(), fetcherCallback);
        } else {
            fetcher = new PageFetcher<>(PageFetcher.createPageModel(pageMode), createDataSource(), fetcherCallback);
        }
        if (pageMode == PageModel.PageMode.CURSOR) {
            fetcher.reset(getStartCursor());
        } else {
            fetcher.reset(getStartPage());
        }
        return fetcher;
    }

    /**
     * firstVisibleItem receives the end of the visible range. Example: with 40 items, a range
     * ending at 37 (below 38) clears the failure, lowers lastTotal by one page size so the same
     * total can trigger a load again, and shows the footer.
     */
    private void resumeAfterError(int firstVisibleItem, int totalItemCount) {
        if (!loadMoreFailed) {
            return;
        }
        if (firstVisibleItem < totalItemCount - 2) {
            loadMoreFailed = false;
            lastTotal -= getPageSize();
            showBottomView();
        }
    }

    private void updateHasMore(int dataSize, int pageSize) {
        if (pageSize > dataSize) {
            this.hasMore = false;
        } else {
            this.hasMore = true;
        }
    }

    /**
     * In CURSOR mode, the first page is the one whose cursor still equals the start cursor, with
     * both null counting as equal; in PAGE mode, it is the one whose page number equals
     * getStartPage().
     */
    private boolean isFirstPage(PageModel pageModel) {
        boolean isFirstPage = true;
        if (pageModel.getPageMode() == PageModel.PageMode.CURSOR) {
            if (getStartCursor() != null) {
                isFirstPage = getStartCursor().equals(pageModel.getCursor());
            } else {
                isFirstPage = pageModel.getCursor() == null;
            }
        } else {
            if (pageModel.getPage() != getStartPage()) {
                isFirstPage = false;
            }
        }
        return isFirstPage;
    }

    /**
     * PAGE mode yields page size times pages since the start page; CURSOR mode yields the current
     * list size once a cursor is set, and 0 for a null cursor.
     */
    private int calcOffset(List<M> itemList, PageModel pageModel) {
        if (pageModel.getPageMode() == PageModel.PageMode.PAGE) {
            return pageModel.getPageSize() * (pageModel.getPage() - getStartPage());
        } else {
            if (pageModel.getCursor() != null) {
                return itemList.size();
            }
        }
        return 0;
    }

    /**
     * Called once from initViews; the result is set on the list and receives every merged page.
     */
    protected abstract PageListAdapter<M> createAdapter();
}
