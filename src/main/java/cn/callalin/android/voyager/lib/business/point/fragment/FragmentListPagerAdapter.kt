/*
 * Feeds a FragmentPagerAdapter from a fixed list of SafeFragment instances: page position N
 * returns the fragment at index N, and the page count is the list size.
 */
package cn.callalin.android.voyager.lib.business.point.fragment

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment

class FragmentListPagerAdapter(fm: FragmentManager, fragmentList: List<SafeFragment>) : FragmentPagerAdapter(fm) {

    private val fragments: List<SafeFragment> = fragmentList

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

}
