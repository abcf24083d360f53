/*
 * Base for list pages built on an XRecyclerView inside the content layout supplied by the parent
 * fragment. initView finds the list and applies the layout manager, optional header, gesture
 * switches, preload count and padding from overridable hooks. It routes the list's pull-refresh to
 * isReadyToLoad and its load-more to onLoadMore, and installs the adapter returned by
 * createAdapter. The show-state overrides hide the list whenever a loading, empty or error view is
 * shown, and showContent makes it visible again. The item helpers turn item indexes into adapter
 * positions that skip the refresh header and any header view.
 */
package cn.callalin.android.voyager.lib.base.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.ui.widget.xrecyclerview.XRecyclerView;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter;
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView相关处理
 */
public abstract class VygRecyclerFragment<M extends VygBaseItemViewModel> extends LazyLoadFragment {

    private static final String TAG = VygRecyclerFragment.class.getSimpleName();

    protected FrameLayout recyclerContainer;

    private XRecyclerView recyclerView;

    protected BaseItemAdapter<M> adapter;

    // RecyclerView HeaderView数量
    private int headerCount;

    @Override
    protected int getContentLayoutId() {
        return R.layout.vyg__base_fragment_recycler_list;
    }

    @Override
    public void initView(View rootView) {
        recyclerContainer = rootView.findViewById(R.id.base_layout_recycler_view);
        recyclerView = rootView.findViewById(R.id.base_x_recycler_view);
        // The first child of the refresh header, if there is one, is given a transparent
        // background.
        if (recyclerView.getRefreshHeader() != null) {
            if (recyclerView.getRefreshHeader().getChildAt(0) != null) {
                recyclerView.getRefreshHeader().getChildAt(0).setBackgroundResource(android.R.color.transparent);
            }
        }
        recyclerView.setLayoutManager(createLayoutManager());

        View headerView = createHeaderView();
        // At most one header view is supported. headerCount is 0 or 1, and the index helpers use
        // it to skip that row.
        headerCount = headerView == null ? 0 : 1;
        recyclerView.addHeaderView(headerView);
        recyclerView.setPullRefreshEnabled(isPullRefreshEnabled());
        recyclerView.setLoadingMoreEnabled(isLoadMoreEnabled());
        recyclerView.setPreLoadCount(getPreLoadCount());

        int padding = getListPadding();
        if (padding > 0) {
            recyclerView.setPadding(padding, 0, padding, 0);
        }

        // Both list callbacks are forwarded to abstract hooks, so each subclass decides how
        // refresh and load-more fetch data.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                isReadyToLoad();
            }

            @Override
            public void onLoadMore() {
                VygRecyclerFragment.this.onLoadMore();
            }
        });
        // A null adapter is not set on the list, and getAdapter then returns null.
        adapter = createAdapter();
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    protected abstract void isReadyToLoad();

    @Override
    public void showNetworkError() {
        super.showNetworkError();
        // Each non-content state shows the content layout that holds the state view and hides the
        // list, so the two are never drawn together.
        contentLayoutView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void showNoNetwork() {
        super.showNoNetwork();
        contentLayoutView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showNoData() {
        super.showNoData();
        contentLayoutView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        contentLayoutView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        super.showContent();
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * These retry hooks do nothing here. VygPaginationFragment overrides them to reload.
     */
    @Override
    protected void onNoDataClick() {
    }

    @Override
    protected void onErrorRetry() {
    }

    @Override
    protected void onNetworkRetry() {
    }

    protected abstract void onLoadMore();

    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        return manager;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    protected View createHeaderView() {
        return null;
    }

    protected boolean isPullRefreshEnabled() {
        return true;
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    protected int getPreLoadCount() {
        return 4;
    }

    protected int getListPadding() {
        return 0;
    }

    protected XRecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected BaseItemAdapter<M> getAdapter() {
        return adapter;
    }

    protected void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    public void scrollToTop() {
        scrollToPosition(0);
    }

    protected void addItem(int position, M item) {
        // position must lie between 0 and the current size, or List.add throws. If the list was
        // empty before, showContent brings it back from an empty or error view. The whole adapter
        // is then redrawn.
        List<M> items = getAdapter().getItems();
        boolean empty = CollectionUtils.isEmpty(items);
        if (items == null) {
            items = new ArrayList<>();
            getAdapter().setItems(items);
        }
        items.add(position, item);
        if (empty) {
            showContent();
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Holder index = item index + 1, plus 1 more with a header. Item 3 with a header is holder 5.
     * The shifted index is also what bind receives.
     */
    protected void updateItem(int viewHolderIndex, M item) {
        // 跳过列表头部的刷新头和 HeaderView
        if (headerCount == 0) {
            viewHolderIndex += 1;
        } else if (headerCount > 0) {
            viewHolderIndex += 2;
        }
        // Only a holder that is currently laid out is found. For a row off screen nothing is
        // updated.
        RecyclerView.ViewHolder holder = getRecyclerView().findViewHolderForAdapterPosition(viewHolderIndex);
        if (holder != null
                && holder instanceof BaseItemAdapter.ItemViewHolder) {
            BaseItemAdapter.ItemViewHolder audioHolder = (BaseItemAdapter.ItemViewHolder) holder;
            if (audioHolder.presenter != null) {
                try {
                    // An exception thrown by bind is logged instead of being propagated.
                    audioHolder.presenter.bind(item, viewHolderIndex);
                } catch (Exception e) {
                    LogUtils.error(TAG, e.getMessage());
                }
            }
        }
    }

    protected BaseItemPresenter getItemHolder(int position) {
        // Uses the same shift as updateItem: item 0 maps to position 1, or 2 with a header.
        // Returns null when that row isn't laid out or isn't an ItemViewHolder.
        int viewHolderIndex = 1 + position;
        if (headerCount > 0) {
            viewHolderIndex += 1;
        }

        RecyclerView.ViewHolder holder = getRecyclerView().findViewHolderForAdapterPosition(viewHolderIndex);
        if (holder != null
                && holder instanceof BaseItemAdapter.ItemViewHolder) {
            return ((BaseItemAdapter.ItemViewHolder) holder).presenter;
        }

        return null;
    }

    protected abstract BaseItemAdapter createAdapter();

}
