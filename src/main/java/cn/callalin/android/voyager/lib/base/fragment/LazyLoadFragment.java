/*
 * Defers the first data load until a pager tab becomes visible and runs it at most once. It also
 * adds a per-view cache of id lookups that is emptied when the view is destroyed.
 */
package cn.callalin.android.voyager.lib.base.fragment;

import android.view.View;

import java.util.HashMap;

public abstract class LazyLoadFragment extends BaseLayoutFragment {
    /**
     * Set before calling super.performLoad, so a call from setUserVisibleHint during the load
     * can't start a second one.
     */
    private boolean isLoaded;

    /**
     * 在该方法中可以执行网络加载数据的操作
     */
    @Override
    public void performLoad() {
        // With lazy loading off, the first call (from initViews) loads at once. With it on, that
        // call loads only if the page is already visible and the inherited created flag is set;
        // otherwise a later setUserVisibleHint(true) triggers it.
        if (!isLoaded) {
            if (isLazyLoadEnabled()) {
                if (isReadyToLoad()) {
                    isLoaded = true;
                    super.performLoad();
                }
            } else {
                isLoaded = true;
                super.performLoad();
            }
        }
    }

    private boolean isReadyToLoad() {
        return getUserVisibleHint() && created;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility changes before the view is created are only recorded by super; performLoad
        // checks the hint later.
        if (!created) {
            return;
        }

        if (isVisibleToUser) {
            // Called on every switch to visible, even after the data has loaded.
            onUserVisible();
            // tab切换状态，并且未加载过，才进行加载
            if (!isLoaded) {
                performLoad();
            }
            return;
        }
    }

    /**
     * 如果显示在最前端时需要使用到的一些逻辑
     * <p>
     * 每次Tab切換到前端时调用
     */
    public void onUserVisible() {

    }

    /**
     * @return 是否支持懒加载
     */
    public boolean isLazyLoadEnabled() {
        return false;
    }

    /**
     * Keys are boxed view ids. A lookup that found nothing is stored as null, so the next call
     * searches again.
     */
    private HashMap viewCache;

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public View findCachedViewById(int id) {
        if (viewCache == null)
            viewCache = new HashMap();
        View view = (View) viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            // With no view yet, nothing is cached and null is returned.
            if (rootView == null)
                view = null;
            else {
                view = rootView.findViewById(id);
                viewCache.put(id, view);
            }
        }
        return view;
    }

    //清除原有缓存view
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied so that ids are not resolved to views of a destroyed hierarchy after the view is
        // recreated.
        clearViewCache();
    }

}
