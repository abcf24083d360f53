/*
 * Per-page description holding the Fragment class the adapters instantiate; subclasses add more
 * per-page data.
 */
package cn.callalin.android.ui.framework.fragment.viewpager;

import android.support.v4.app.Fragment;

/**
 * 代表一个Fragment页面信息，可以通过继承扩充该类以增加更多信息
 */
public class PageInfo {
    private Class<? extends Fragment> fragmentClass;

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }
}
