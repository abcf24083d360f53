/*
 * Shows the saved-location area as three pages in a ViewPager, each with a tab view above it. Tab
 * clicks and page swipes both go through setSelectedTab, which keeps the highlighted tab, the
 * current page and the selectedTab field in step. The companion launch opens the page inside
 * FragmentContainerActivity with the select flag set, and that flag is handed to every child page
 * so they all run in the same mode.
 */
package cn.callalin.android.voyager.lib.business.ucenter.collection

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fragment.LazyLoadFragment
import cn.callalin.android.voyager.lib.business.ucenter.collection.loc.LocCollectionFragment
import kotlinx.android.synthetic.main.vyg__collection_location.*

class LocationCollectionFragment : LazyLoadFragment(), View.OnClickListener {


    // Resolved once, on first use. It is false when the fragment has no arguments, as when another
    // page creates it with the plain constructor, or when the key is absent.
    private val isFromSearchSelect by lazy {
        arguments?.getBoolean("key_search_select", false) ?: false
    }

    companion object {

        // Opens this page in select mode; the picked result is delivered to the listener
        fun launch(listener: ActivityResultCallback) {
            // Does nothing when there is no current activity. The result comes back under request
            // code 100, and ActivityResultHelper routes it to listener.
            CallalinConfig.getCurrentActivity()?.let { activity ->
                val bundle = Bundle()
                bundle.putBoolean("key_search_select", true)
                val intent = FragmentContainerActivity.createIntent(activity, FragmentContainerActivity.PageParam()
                        .fragmentClass(LocationCollectionFragment::class.java.name)
                        .showTitle(true)
                        .stateName("收藏地点")
                        .extras(bundle))
                ActivityResultHelper.from(activity)
                        .startActivityForResult(intent, 100, listener)
            }
        }
    }

    override fun initView(view: View?) {
        pointTabTv.setOnClickListener(this)
        locTabTv.setOnClickListener(this)
        placeTabTv.setOnClickListener(this)

        // Three is at least the number of other pages, so no page is destroyed while switching
        // between them.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {

            private val fragmentList = mutableListOf<Fragment>()

            init {
                // List order fixes the page index: 0 is location, 1 is the collection list and 2
                // is place, matching the tab indexes used in onClick and setSelectedTab.
                fragmentList.add(LocCollectionFragment.newInstance(isFromSearchSelect))
                fragmentList.add(CollectionListFragment.newInstance(isFromSearchSelect))
                fragmentList.add(PlaceCollectFragment.newInstance(isFromSearchSelect))
            }

            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }

        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(pos: Int) {
                setSelectedTab(pos)
            }
        })
        // selectedTab keeps its value while the fragment instance lives, so a recreated view
        // returns to the last chosen page; on first creation it is 0.
        setSelectedTab(selectedTab)
    }

    private var selectedTab = 0
    private fun setSelectedTab(n: Int) {
        pointTabTv.isSelected = 1 == n
        locTabTv.isSelected = 0 == n
        placeTabTv.isSelected = 2 == n
        selectedTab = n
        // If the page changes, onPageSelected calls back here with the same n; that second call
        // sets the page already shown, so it goes no further.
        viewPager.currentItem = n
    }


    override fun loadData() {

    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__collection_location
    }

    override fun isLazyLoadEnabled(): Boolean {
        return true
    }

    override fun getStatName(): String {
        return "位置收藏"
    }

    override fun onClick(v: View?) {
        when (v) {
            pointTabTv -> setSelectedTab(1)
            locTabTv -> setSelectedTab(0)
            placeTabTv -> setSelectedTab(2)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
