/*
 * Supplies ViewPager pages as fragments, one per PageInfo entry, adding and removing them in a
 * single FragmentTransaction that the pager brackets between calls. instantiateItem goes through
 * getOrCreateFragment, which reuses the cached fragment for a position or builds one from the
 * page's class and stored arguments and queues an add. destroyItem may save the fragment's state
 * into savedStates before queuing a remove, and finishUpdate commits whatever was queued.
 * setPrimaryItem moves menu visibility and the user-visible hint to the current page. saveState
 * and restoreState carry the saved states and the live fragments across recreation, keyed by
 * position.
 */
package cn.callalin.android.ui.framework.fragment.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.ui.framework.fragment.LazyLoadFragment;

import java.util.Iterator;
import java.util.List;

/**
 * 以add/remove方式管理页面Fragment的适配器，可保存与还原Fragment状态
 */
public class FragmentPageAdapter extends PagerAdapter {

    protected Context context;
    protected FragmentManager fragmentManager;
    protected FragmentTransaction currentTransaction;
    protected List<PageInfo> pages;

    // 已创建的Fragment，按位置保存
    protected SparseArray<Fragment> fragments;

    // 各位置Fragment保存的状态
    protected SparseArray<Fragment.SavedState> savedStates;
    // 各位置Fragment的初始参数
    protected SparseArray<Bundle> fragmentArgs;

    // 当前的主页面，切换页面时用于更新当前与之前页面的可见状态
    protected Fragment currentPrimary;

    // 是否在销毁页面时保存Fragment状态，并在重建时还原
    protected boolean saveStateEnabled;

    // 是否保留所有Fragment，为true时destroyItem不移除页面
    protected boolean keepFragments;

    // 新建Fragment时传给setAllowLoad的值
    protected boolean primaryVisible;

    // 下一个新建的Fragment是否允许加载，使用一次后置为false
    protected boolean initialVisible;

    // destroyItem时不移除的页面位置
    protected List<Integer> keepAlivePositions;

    @Override
    public int getCount() {
        // Each entry in pages is one pager position, so the page count is simply its size.
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return getOrCreateFragment(container, position);
    }

    /**
     * Builds a fresh fragment from the page's class name and the arguments stored for that
     * position; a position with no stored arguments passes null to Fragment.instantiate.
     */
    protected Fragment createFragment(int position) {
        PageInfo pageInfo = pages.get(position);
        Class<? extends Fragment> clazz = pageInfo.getFragmentClass();
        Bundle bundle = fragmentArgs.get(position);
        Fragment fragment = Fragment.instantiate(context, clazz.getName(), bundle);
        if (fragment instanceof LazyLoadFragment) {
            ((LazyLoadFragment) fragment).setAllowLoad(primaryVisible);
        }
        return fragment;
    }

    /**
     * A cache hit returns the existing fragment with no transaction work, so the add is queued
     * only once per created fragment.
     */
    public Fragment getOrCreateFragment(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            // createFragment has already called setAllowLoad with primaryVisible; for a
            // LazyLoadFragment the call below passes initialVisible, so the first new lazy page
            // after initialVisible is set gets true and later ones get false.
            fragment = createFragment(position);
            // States are keyed by position, so a page recreated at position 2 picks up what
            // destroyItem saved for position 2, but only while saveStateEnabled is on.
            Fragment.SavedState state = savedStates.get(position);
            // 保存了状态的Fragment，关联一个上一次保存的State，保留更多的原始信息与状态
            if (saveStateEnabled && state != null) {
                fragment.setInitialSavedState(state);
            }
            // 只有下一个新建的页面使用initialVisible，之后重置
            if (fragment instanceof LazyLoadFragment) {
                ((LazyLoadFragment) fragment).setAllowLoad(initialVisible);
                initialVisible = false;
            }
            // 初始化时不可见，不开启OptionMenu
            fragment.setMenuVisibility(false);
            // Starts hidden; setPrimaryItem turns menu and hint on once the pager makes this page
            // current.
            fragment.setUserVisibleHint(false);
            // 缓存已创建的Fragment
            fragments.put(position, fragment);
            // 支持CommitAllowingStateLoss
            if (currentTransaction == null) {
                // The transaction is opened lazily and shared by every add and remove until
                // finishUpdate commits and clears it.
                currentTransaction = fragmentManager.beginTransaction();
            }
            // 实际添加页面
            currentTransaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A kept page stays in the fragments cache and in the container, so the next
        // instantiateItem for that position returns the same instance.
        if(keepFragments || (CollectionUtils.isNotEmpty(keepAlivePositions) && keepAlivePositions.contains(position))){
            // keep all fragment
            return;
        }
        Fragment fragment = (Fragment) object;
        if (saveStateEnabled) {
            try {
                // If saving throws, savedStates keeps whatever was stored earlier for this
                // position.
                Fragment.SavedState state = fragmentManager.saveFragmentInstanceState(fragment);
                savedStates.put(position, state);
            } catch (IllegalStateException ex) {
                // 此时试图销毁一个页面，而页面的状态却已经为Destroyed或者detached不能保存了
            }
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        currentTransaction.remove(fragment);
        // Dropping the cache entry makes the next instantiateItem for this position create a new
        // fragment.
        fragments.remove(position);
    }

    // 数据变化时总是重新创建页面
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat every item as gone after notifyDataSetChanged, so it
        // destroys each one and instantiates it again.
        return POSITION_NONE;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // 切换当前页面的菜单可见性与用户可见提示
        Fragment fragment = (Fragment) object;
        // Acts only on a change of page: moving from page 0 to page 1 turns page 0's menu and hint
        // off and page 1's on, while repeated calls for page 1 do nothing.
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            if (currentTransaction != null) {
                // 支持CommitAllowingStateLoss
                currentTransaction.commitAllowingStateLoss();
                // Cleared so the next add or remove opens a new transaction.
                currentTransaction = null;
                if (fragmentManager != null) {
                    // Runs the queued adds and removes now rather than on a later main-thread
                    // pass.
                    fragmentManager.executePendingTransactions();
                }
            }
        } catch (Exception ex) {
            // Any failure from committing or executing is logged rather than thrown to the pager.
            LogUtils.error("WTF", "崩溃了? 什么鬼...", ex);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view is the fragment's root view, matched by identity.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returns null when there are no saved states and no live fragments.
        Bundle bundle = null;
        if (savedStates.size() > 0) {
            bundle = new Bundle();
            bundle.putSparseParcelableArray("states", savedStates);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(fragments.keyAt(i));
            if (f != null) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // Each live fragment is stored under f plus its position, e.g. f3 for position 3,
                // which restoreState parses back.
                String key = "f" + fragments.keyAt(i);
                fragmentManager.putFragment(bundle, key, f);
            }
        }
        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null && fragmentManager != null) {
            // If the manager holds no fragments, nothing is restored and the current caches are
            // left as they are.
            List<Fragment> existedFragments = fragmentManager.getFragments();
            if(CollectionUtils.isEmpty(existedFragments)){
                return;
            }
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            SparseArray<Fragment.SavedState> states = bundle.getSparseParcelableArray("states");
            savedStates.clear();
            fragments.clear();
            if (states != null) {
                // The bundle's array replaces the field when present; otherwise the cleared array
                // stays.
                savedStates = states;
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only fragment keys start with f, so the states entry is skipped; key f3 gives
                // index 3.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment fragment = fragmentManager.getFragment(bundle, key);
                    if (fragment != null) {
                        // Restored fragments start with their menu hidden until setPrimaryItem
                        // picks the current one.
                        fragment.setMenuVisibility(false);
                        fragments.put(index, fragment);
                    }
                }
            }
        }
    }
}
