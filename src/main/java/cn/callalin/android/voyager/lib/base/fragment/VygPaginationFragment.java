/*
 * List fragment that loads its items page by page through a PageLoader, with first load,
 * pull-to-refresh and load-more all guarded by one loadingState. Each load sets that state, turns
 * off the competing gestures, resets the page or cursor and asks the loader to fetch. Subclasses
 * supply the items by implementing requestData, which is called inside a PageFetcher. Results come
 * back through pageListener to onPageLoaded or onLoadFailed, which pick the UI update by the state
 * that started the load and set it back to NONE. Empty and error results show either the base
 * empty or error views, or, when showPlaceholderOnEmpty is true, a single placeholder item in the
 * list.
 */
package cn.callalin.android.voyager.lib.base.fragment;

import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.fetch.PageFetcher;
import cn.callalin.android.voyager.lib.base.fetch.PageLoader;
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter;
import cn.callalin.android.voyager.lib.util.DisplayUtils;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表下拉刷新，上拉加载
 */
public abstract class VygPaginationFragment<T extends VygBaseItemViewModel> extends VygRecyclerFragment<T> {

    private static final String TAG = VygPaginationFragment.class.getSimpleName();

    /**
     * Every load entry point starts only from NONE, so only one fetch runs at a time. onPageLoaded
     * and onLoadFailed return the state to NONE.
     */
    protected LoadingState loadingState = LoadingState.NONE;

    public enum LoadingState {
        NONE, LOADING_FIRST, LOADING_MORE, REFRESHING
    }

    private PageLoader<T> fetcher;

    /**
     * Results that arrive after the fragment is removed or destroyed are dropped, so no view is
     * touched. In that case loadingState keeps its non-NONE value.
     */
    private PageFetcher.PageCallback<T> pageListener = new PageFetcher.PageCallback<T>() {

        @Override
        public void onSuccess(PageModel pageModel, List<T> items) {
            if (isAdded() && !isDestroyedOrDetached()) {
                onPageLoaded(items, pageModel);
            }
        }

        @Override
        public void onFailure(PageModel pageModel) {
            if (isAdded() && !isDestroyedOrDetached()) {
                onLoadFailed();
            }
        }
    };

    @Override
    public void loadData() {
        // When a page requires login and nobody is signed in, the login prompt is shown instead of
        // loading. registerAuthListener starts the load after a later login.
        if (requiresLogin()) {
            if (AccountHelper.isLoggedIn()) {
                startInitialLoad();
            } else {
                showNeedLogin();
            }
        } else {
            startInitialLoad();
        }
    }

    @Override
    protected void registerAuthListener() {
        super.registerAuthListener();
        // A successful login starts the first load through the same path as loadData.
        AccountHelper.requireLogin(getStatName(), new AuthUserListenerAdapter() {
            @Override
            public void onLogin(AuthUser authUser) {
                super.onLogin(authUser);
                startInitialLoad();
            }
        });
    }

    protected boolean requiresLogin() {
        return false;
    }

    protected void startInitialLoad() {
        loadFirstPage(true);
    }

    protected void loadFirstPage(boolean showLoading) {
        // Ignored while another load runs. The full-page loading view appears only when
        // showLoading is true, as it is for refresh(), which passes true.
        if (loadingState == LoadingState.NONE) {
            if (showLoading) {
                showLoading();
            }
            setLoadingState(LoadingState.LOADING_FIRST);
            // Both gestures are off during the first load so that neither can start a second
            // fetch. onPageLoaded and onLoadFailed turn them back on from isPullRefreshEnabled and
            // isLoadMoreEnabled.
            getRecyclerView().setLoadingMoreEnabled(false);
            getRecyclerView().setPullRefreshEnabled(false);
            // onRefresh resets the page or cursor according to the mode. The page is then set to
            // the start page in either mode before the loader refreshes.
            onRefresh();
            getFetcher().setPage(getStartPage());
            getFetcher().refresh();
        }
    }

    @Override
    protected void isReadyToLoad() {
        if (loadingState != LoadingState.NONE) {
            getRecyclerView().loadMoreComplete();
            return;
        }
        setLoadingState(LoadingState.REFRESHING);
        getRecyclerView().setLoadingMoreEnabled(false);
        onRefresh();
        getFetcher().setPage(getStartPage());
        getFetcher().refresh();
    }

    public boolean scrollOrRefresh() {
        // Returns false, doing nothing, while a load runs or the fragment isn't added. A hidden
        // list, as when an empty or error view is shown, is reloaded with the loading view. A
        // visible list is asked to run its own refresh.
        if (isAdded() && loadingState == LoadingState.NONE && getRecyclerView() != null) {
            if (getRecyclerView().getVisibility() == View.GONE) {
                refresh();
            } else {
                getRecyclerView().refresh();
            }
            return true;
        }
        return false;
    }

    public void refresh() {
        refreshData(true);
    }

    public void refreshData(boolean smoothScroll) {
        if (isAdded()) {
            if (shouldScrollToTopOnRefresh()) {
                scrollToTop();
            }
            // smoothScroll is passed on as loadFirstPage's showLoading flag.
            loadFirstPage(smoothScroll);
        }
    }

    protected boolean shouldScrollToTopOnRefresh() {
        return true;
    }


    @Override
    protected void onLoadMore() {
        // Load-more starts only from NONE. Pull-refresh stays off until onPageLoaded or
        // onLoadFailed re-enables it.
        if (loadingState == LoadingState.NONE) {
            setLoadingState(LoadingState.LOADING_MORE);
            getRecyclerView().setPullRefreshEnabled(false);
            getFetcher().loadMore();
        }
    }

    @Override
    protected void onNoDataClick() {
        refresh();
    }

    @Override
    protected void onErrorRetry() {
        refresh();
    }

    @Override
    protected void onNetworkRetry() {
        refresh();
    }

    /**
     * 请求列表数据
     */
    protected abstract List<T> requestData(PageModel pageModel) throws InternalException, ApiException, HttpException;

    /**
     * Gestures are re-enabled first. Then the branch matching the state that started the load runs
     * and resets the state to NONE. With state NONE, only the gestures and the content view
     * change.
     */
    protected void onPageLoaded(List<T> itemList, PageModel pageModel) {
        getRecyclerView().setPullRefreshEnabled(isPullRefreshEnabled());
        getRecyclerView().setLoadingMoreEnabled(isLoadMoreEnabled());
        showContentKeepError();
        if (loadingState == LoadingState.LOADING_FIRST) {
            setLoadingState(LoadingState.NONE);
            if (CollectionUtils.isEmpty(itemList)) {
                showNoDataState();
            } else {
                getAdapter().replaceItems(itemList);
                // A first page at or under the threshold counts as the whole list. With the
                // default of 6, 6 items show no-more and 7 show the load-more footer.
                if (itemList.size() <= getNoMoreThreshold()) {
                    showNoMore();
                } else {
                    showLoadMoreFooter();
                }
                showContent();
            }
        } else if (loadingState == LoadingState.REFRESHING) {
            setLoadingState(LoadingState.NONE);
            getRecyclerView().refreshComplete();
            if (CollectionUtils.isEmpty(itemList)) {
                // When shouldReplaceOnRefresh is false, an empty refresh leaves the current items
                // on screen.
                if (shouldReplaceOnRefresh()) {
                    showNoDataState();
                }
            } else {
                if (shouldReplaceOnRefresh()) {
                    getAdapter().replaceItems(itemList);
                } else {
                    // Appending keeps the earlier items for pages that don't replace on refresh.
                    getAdapter().appendItems(itemList);
                }
                if (itemList.size() <= getNoMoreThreshold()) {
                    showNoMore();
                } else {
                    showLoadMoreFooter();
                }
                showContent();
            }
        } else if (loadingState == LoadingState.LOADING_MORE) {
            setLoadingState(LoadingState.NONE);
            getRecyclerView().loadMoreComplete();
            getRecyclerView().refreshComplete();

            // An empty next page ends pagination. A non-empty one goes through insertItemsAtHead,
            // which appends by default. Load-more doesn't apply the no-more threshold.
            if (CollectionUtils.isEmpty(itemList)) {
                showNoMore();
            } else {
                insertItemsAtHead(itemList);
                showContent();
            }
        }
    }

    protected void insertItemsAtHead(List<T> items) {
        getAdapter().appendItems(items);
    }

    protected boolean shouldReplaceOnRefresh() {
        return true;
    }

    /**
     * Each state gets its own error display: the full error view for a first load, a toast for a
     * refresh, the list's load-more error for load-more. Both gestures are re-enabled in every
     * case, including when the state is NONE.
     */
    protected void onLoadFailed() {
        if (loadingState == LoadingState.LOADING_FIRST) {
            setLoadingState(LoadingState.NONE);
            dismissLoadingDialog();
            showNetErrorState();
        } else if (loadingState == LoadingState.REFRESHING) {
            setLoadingState(LoadingState.NONE);
            dismissLoadingDialog();
            getRecyclerView().refreshComplete();
            showRefreshError();
        } else if (loadingState == LoadingState.LOADING_MORE) {
            setLoadingState(LoadingState.NONE);
            showLoadMoreError();
        }
        getRecyclerView().setPullRefreshEnabled(isPullRefreshEnabled());
        getRecyclerView().setLoadingMoreEnabled(isLoadMoreEnabled());
    }

    protected boolean showPlaceholderOnEmpty() {
        return false;
    }

    protected void showNoDataState() {
        // With placeholders on, the list shows a single NO_DATA row and stays visible with the
        // footer hidden. Otherwise the items are cleared and the base empty view replaces the
        // list.
        if (showPlaceholderOnEmpty()) {
            List<T> items = new ArrayList<>();
            items.add((T) new VygBaseItemViewModel(VygBaseItemViewModel.Type.NO_DATA));
            getAdapter().replaceItems(items);
            showContent();
            hideFootView();
        } else {
            getAdapter().clearItems();
            showNoData();
        }
    }

    protected void showNetErrorState() {
        // With placeholders off, the existing items are kept and only the base network error view
        // is shown.
        if (showPlaceholderOnEmpty()) {
            List<T> items = new ArrayList<>();
            items.add((T) new VygBaseItemViewModel(VygBaseItemViewModel.Type.NET_ERROR));
            getAdapter().replaceItems(items);
            showContent();
            hideFootView();
        } else {
            showNetworkError();
        }
    }

    @Override
    protected void addItem(int position, T item) {
        // A lone NO_DATA or NET_ERROR placeholder is cleared from the adapter's item list before a
        // real item is added, so the placeholder row doesn't sit beside real data.
        if (showPlaceholderOnEmpty()) {
            List items = getAdapter().getItems();
            if (CollectionUtils.isNotEmpty(items) && items.size() == 1) {
                VygBaseItemViewModel first = (VygBaseItemViewModel) items.get(0);
                if (first.type == VygBaseItemViewModel.Type.NET_ERROR || first.type == VygBaseItemViewModel.Type.NO_DATA) {
                    items.clear();
                }
            }
        }
        super.addItem(position, item);
    }

    protected void showRefreshError() {
        // Shows a toast and ends the refresh indicator. The items already in the list stay.
        ToastUtils.showToast(getString(R.string.vyg__network_action_error));
        getRecyclerView().refreshComplete();
    }

    protected void showLoadMoreError() {
        getRecyclerView().loadMoreError();
    }

    protected void showNoMore() {
        getRecyclerView().setNoMore(true);
        hideFootView();
    }

    protected void showLoadMoreFooter() {
        getRecyclerView().setNoMore(false);
        showFootView();
    }

    protected void showFootView() {
        // Restores the footer to 60dp, since hideFootView sets its height to 0.
        if (getRecyclerView() != null) {
            View footView = getRecyclerView().getFootView();
            footView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = footView.getLayoutParams();
            params.height = DisplayUtils.dpToPx(60.0F);
            footView.setLayoutParams(params);
        }
    }

    protected void hideFootView() {
        if (getRecyclerView() != null) {
            View footView = getRecyclerView().getFootView();
            footView.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = footView.getLayoutParams();
            params.height = 0;
        }
    }

    protected PageLoader getFetcher() {
        // Created on first use and reused afterwards, so the loader's page state carries over
        // between loads. requestPage turns a null result from requestData into an empty list,
        // while any exception is logged and null is returned to the loader.
        if (fetcher == null) {
            fetcher = new PageLoader<>(
                    PageLoader.createInitialModel(getPageMode()),
                    new PageFetcher<T>() {

                        @Override
                        protected List<T> requestPage(PageModel pageModel) {
                            List<T> results = null;

                            try {
                                results = requestData(pageModel);
                                if (results == null) {
                                    results = new ArrayList<>();
                                }
                            } catch (InternalException error) {
                                LogUtils.debug(TAG, "requestHttpData " + error.getMessage());
                            } catch (ApiException error) {
                                LogUtils.debug(TAG, "requestHttpData " + error.getMessage());
                            } catch (HttpException error) {
                                LogUtils.debug(TAG, "requestHttpData " + error.getMessage());
                            } catch (Exception e) {
                                LogUtils.debug(TAG, "requestHttpData " + e.getMessage());
                            }
                            return results;
                        }
                    },
                    pageListener);
        }
        return fetcher;
    }

    private void onRefresh() {
        // Cursor mode restarts from a null cursor, which PageModel reports as the first page.
        if (getPageMode() == PageModel.PageMode.PAGE) {
            getFetcher().setPage(getStartPage());
        } else {
            getFetcher().setCursor((String) null);
        }
    }

    protected int getStartPage() {
        return 1;
    }

    protected int getNoMoreThreshold() {
        // A first page or refresh with at most this many items shows no-more instead of the
        // load-more footer.
        return 6;
    }

    protected PageModel.PageMode getPageMode() {
        return PageModel.PageMode.PAGE;
    }

    private void setLoadingState(LoadingState state) {
        this.loadingState = state;
    }

}
