/*
 * Shows a user's distance ranking as a two-page pager, overall and monthly, opened inside a
 * container activity that receives the user id as an argument. The pager adapter creates each tab
 * fragment when it is first asked for it and keeps it in a sparse array. Tapping a tab label only
 * moves the pager. The page-change listener then stores the page in currentTab and restyles both
 * labels, so the selection state is updated in one place. initView calls requireView, so it needs
 * the inflated layout to exist.
 */
package cn.callalin.android.voyager.lib.business.ucenter.rank.distance

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.framework.widget.SafeViewPager
import cn.callalin.android.voyager.lib.util.StatusBarHelper

class DistanceRankFragment : BaseLayoutFragment(), View.OnClickListener {

    companion object {

        @JvmStatic
        fun start(userId: String?) {
            val bundle = Bundle()

            if (userId != null) {
                // With a null id the key is left out, and uid later falls back to an empty string.
                bundle.putString("key_user_id", userId)
            }

            FragmentContainerActivity.launch(
                FragmentContainerActivity.PageParam()
                    .isFitsSystemWindow(true)
                    .extras(bundle)
                    .fragmentClass(DistanceRankFragment::class.java.name)
            )
        }
    }


    private val pageCount = 2


    /**
     * Read once, on first use, from the arguments that start puts in place; empty when the key is
     * absent.
     */
    private val uid: String by lazy {
        arguments?.getString("key_user_id") ?: ""
    }


    /**
     * Tab fragments indexed by page, sized for the two pages so they are reused instead of
     * rebuilt.
     */
    private val fragments: SparseArray<DistanceRankTabFragment> = SparseArray(pageCount)
    /**
     * Kept as a field rather than in the view, so a rebuilt view reopens the pager on the last
     * selected page.
     */
    private var currentTab = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setStatusBarBlack(activity)
    }


    override fun initView(view: View?) {
        requireView().findViewById<ImageView>(R.id.leftIv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.allTabTv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.monthTabTv).setOnClickListener(this)

        val adapter: FragmentStatePagerAdapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(i: Int): Fragment {
                // A fragment is created only when the index is not below the cache size; for
                // example, asking for page 0 with an empty cache adds it, then page 1 with size 1
                // adds the second.
                if (i >= fragments.size()) {
                    fragments.put(i, DistanceRankTabFragment.Factory.newInstance(i, uid))
                }
                return fragments[i]
            }

            override fun getCount(): Int = pageCount
        }
        // The listener is added before the adapter and current item are set, so later page changes
        // always reach currentTab and the labels.
        requireView().findViewById<SafeViewPager>(R.id.viewPager)
                .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

                    override fun onPageSelected(i: Int) {
                        currentTab = i
                        updateTabs(i)
                    }
                })

        requireView().findViewById<SafeViewPager>(R.id.viewPager).apply {
            // With only two pages, a limit of 1 keeps the other tab alive while either one is
            // shown.
            offscreenPageLimit = 1
            this.adapter = adapter
            this.currentItem = currentTab
        }

        // Styles the labels directly, because the start page is set on the pager rather than
        // reached by swiping.
        updateTabs(currentTab)
    }

    // Tab 0 is the overall ranking, tab 1 the monthly one.
    private fun updateTabs(i: Int) {
        requireView().findViewById<TextView>(R.id.monthTabTv).setTabSelected(i == 1)
        requireView().findViewById<TextView>(R.id.allTabTv).setTabSelected(i == 0)
    }

    /**
     * Selected labels get the rounded background at full opacity; unselected ones lose it and fade
     * to 0.2 alpha.
     */
    private fun TextView.setTabSelected(isSelected: Boolean) {
        if (isSelected) {
            setBackgroundResource(R.drawable.vyg__shape_272d36_r4)
            alpha = 1f
        } else {
            background = null
            alpha = 0.2f
        }
    }


    /**
     * Tab clicks only set the pager item; onPageSelected does the rest.
     */
    override fun onClick(view: View?) {
        if (view == requireView().findViewById<ImageView>(R.id.leftIv)) {
            finishActivity()
        } else if (view == requireView().findViewById<TextView>(R.id.monthTabTv)) {
            requireView().findViewById<SafeViewPager>(R.id.viewPager).currentItem = 1
        } else if (view == requireView().findViewById<TextView>(R.id.allTabTv)) {
            requireView().findViewById<SafeViewPager>(R.id.viewPager).currentItem = 0
        }
    }


    /**
     * Empty, because each tab fragment loads its own ranking.
     */
    override fun loadContent() {
    }


    override fun getStatName(): String {
        return "里程排行榜"
    }


    override fun getContentLayoutId(): Int {
        return R.layout.vyg__ucenter_rank_distance_fragment
    }


}
