/*
 * Page adapter that, when keepFragments is on, adds each page's fragment once and afterwards shows
 * or hides it, and otherwise replaces the container's content with the requested page. Every
 * instantiateItem marks its fragment visible and every destroyItem marks it hidden through
 * notifyVisibility, which drives LazyLoadFragment loading and OnVisibilityChangeListener
 * callbacks. Transactions are shared with the base class and committed by its finishUpdate.
 */
package cn.callalin.android.ui.framework.fragment.viewpager.tabhost.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import cn.callalin.android.ui.framework.fragment.LazyLoadFragment;
import cn.callalin.android.ui.framework.fragment.viewpager.PageInfo;
import cn.callalin.android.ui.framework.fragment.viewpager.listener.OnVisibilityChangeListener;
import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabFragmentPageAdapter;

// 保留Fragment时以show与hide切换页面，否则以replace切换
public class ShowHideFragmentPageAdapter extends TabFragmentPageAdapter {

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return getOrCreateFragment(container, position);
    }

    @Override
    protected Fragment createFragment(int position) {
        PageInfo pageInfo = pages.get(position);
        Class<? extends Fragment> clazz = pageInfo.getFragmentClass();
        Bundle bundle = fragmentArgs.get(position);
        // Unlike the base class, no load permission is set here; notifyVisibility grants it when
        // the page is instantiated.
        return Fragment.instantiate(context, clazz.getName(), bundle);
    }

    @Override
    public Fragment getOrCreateFragment(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        boolean isNew = false;

        // Opened even for a cached fragment, since every call queues an add, show or replace.
        if(currentTransaction == null){
            currentTransaction = fragmentManager.beginTransaction();
        }
        if (fragment == null) {
            fragment = createFragment(position);
            fragments.put(position, fragment);
            isNew = true;
        }
        if(keepFragments){
            if(isNew) {
                currentTransaction.add(container.getId(), fragment);
            } else {
                currentTransaction.show(fragment);
            }
        } else {
            // Replace removes the fragments already added to this container, so only the requested
            // page remains in it.
            currentTransaction.replace(container.getId(), fragment);
        }

        notifyVisibility(true, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        notifyVisibility(false, fragment);
        // With keepFragments the fragment is only hidden and stays cached; otherwise only the
        // cache entry is dropped and no remove is queued, leaving removal to a later replace.
        if (keepFragments) {
            if (currentTransaction == null) {
                currentTransaction = fragmentManager.beginTransaction();
            }
            currentTransaction.hide(fragment);
        } else {
            fragments.remove(position);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // This clears the cache and notifies the pager, so each position gets a new fragment on
        // its next instantiateItem.
        fragments.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Visible pages are allowed to load and hidden ones are not; a fragment that is both a
     * LazyLoadFragment and a listener receives both calls.
     */
    private void notifyVisibility(boolean visible, Fragment fragment){
        if(fragment instanceof LazyLoadFragment){
            ((LazyLoadFragment) fragment).setAllowLoad(visible);
        }
        if(fragment instanceof OnVisibilityChangeListener){
            ((OnVisibilityChangeListener) fragment).onVisibilityChanged(fragment, visible);
        }
    }
}
