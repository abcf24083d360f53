/*
 * Hosts five search result fragments in a tabbed ViewPager and passes the current keyword to
 * whichever page is visible. The keyword and the starting tab come from the arguments, and the tab
 * index is clamped to 0..4. A receiver registered in onCreate and unregistered in onDestroy lets
 * any code switch tabs through broadcastTabIndex. Both onKeyword and page selection call
 * notifyCurrentFragment, so a page that was hidden when the keyword changed gets it once it is
 * selected.
 */
package cn.callalin.android.voyager.lib.business.search.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.search.KeywordCallback
import cn.callalin.android.voyager.lib.business.search.SearchActionListener
import kotlinx.android.synthetic.main.vyg__search_result_fragment.*

class SearchTabFragment :
    BaseLayoutFragment(),
    KeywordCallback {

    private var keyword: String? = null

    private var searchCallback: SearchActionListener? = null
    // Applied in initView after the adapter is attached.
    private var tabIndex = 0

    // List order fixes the tab positions; it must match getPageTitle and the 0..4 clamp range.
    private val fragments = ArrayList<Fragment>()

    private val indexReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // An index outside 0..4 switches to tab 0; for example, 7 becomes 0. The safe call
            // covers broadcasts that arrive while no view exists, since the receiver lives from
            // onCreate to onDestroy.
            val idx = intent.getIntExtra("key_index", 0)
            viewPager?.currentItem = clampTabIndex(idx)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            keyword = getString("key_keyword")
            tabIndex = getInt("key_index", 0)
            tabIndex = clampTabIndex(tabIndex)
        }

        if ((activity is SearchActionListener)) {
            searchCallback = activity as SearchActionListener
        }

        //注册广播,切换到指定的tab
        val filter = IntentFilter()
        filter.addAction("cn.callalin.android.voyager.lib.business.search.fragment.SearchResultFragment")
        // The action string must match the one that broadcastTabIndex sends.
        CallalinConfig.getBroadcastManager().registerReceiver(indexReceiver, filter)
    }

    override fun onKeyword(it: String?) {
        keyword = it
        // Only the visible page is refreshed now; the other pages are updated when they are
        // selected.
        notifyCurrentFragment()
    }

    override fun initView(view: View?) {
        // Pages are built with the keyword known at this point, and they all share one Bundle
        // instance.
        createFragments()

        val pagerAdapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // Position 0, and any unexpected position, gets the default title.
                return when (position) {
                    1 -> "越野场"
                    2 -> "路线"
                    3 -> "文章"
                    4 -> "用户"
                    else -> "综合"
                }
            }
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                notifyCurrentFragment()
            }
        })

        // With four offscreen pages plus the current one, all five fragments stay alive while
        // switching tabs.
        viewPager.offscreenPageLimit = 4
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager, null)
        viewPager.currentItem = tabIndex
    }

    private fun notifyCurrentFragment() {
        val currentItem = viewPager.currentItem
        // Relies on createFragments having filled the list in initView, with the current item
        // inside 0..4.
        val fragment = fragments[currentItem]
        if (fragment is KeywordCallback) {
            fragment.onKeyword(keyword)
        }
    }

    override fun loadContent() {

    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__search_result_fragment
    }

    private fun createFragments() {
        fragments.clear()
        val arguments = Bundle()
        arguments.putString("key_keyword", keyword)

        fragments.add(ComprehensiveSearchFragment().apply { setArguments(arguments) })
        fragments.add(SearchResultFragment().apply { setArguments(arguments) })
        fragments.add(SearchRouteFragment().apply { setArguments(arguments) })
        fragments.add(ArticleSearchFragment().apply { setArguments(arguments) })
        fragments.add(UserSearchFragment().apply { setArguments(arguments) })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        CallalinConfig.getBroadcastManager().unregisterReceiver(indexReceiver)
    }

    companion object {
        /**
         * Every SearchTabFragment registered at the moment of the call receives the broadcast.
         */
        fun broadcastTabIndex(tabIndex: Int) {
            val intent = Intent("cn.callalin.android.voyager.lib.business.search.fragment.SearchResultFragment")
            intent.putExtra("key_index", tabIndex)
            CallalinConfig.getBroadcastManager().sendBroadcast(intent)
        }

        /**
         * Maps any index outside the five tabs to 0.
         */
        private fun clampTabIndex(index: Int): Int {
            return if (index < 0 || index > 4) {
                0
            } else {
                index
            }
        }
    }
}
