/*
 * Hosts the five-page home screen (follow, recommend, video, column and road-book pages) in a
 * ViewPager under a custom tab header that overlays the pages. Pages are created lazily by the
 * pager adapter and cached in pageFragments, which the other methods read to find the current
 * page. Page changes, scroll progress from the recommend page and refresh callbacks together
 * decide the header's alpha, the status bar colour and whether the publish button shows. Message
 * counts toggle a dot on the follow tab, and CircleListHolder events are routed to the current
 * page so it can scroll or refresh. Registration in initViews is paired with unregistration in
 * onDestroy.
 */
package cn.callalin.android.voyager.lib.business.circle.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.business.column.home.ColumnHomeFragment
import cn.callalin.android.voyager.lib.business.home.Refreshable
import cn.callalin.android.voyager.lib.business.msg.count.MessageCountListener
import cn.callalin.android.voyager.lib.business.msg.count.MessageCountManager
import cn.callalin.android.voyager.lib.business.msg.count.MessageCountModel
import cn.callalin.android.voyager.lib.business.search.SearchLauncher
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.framework.tab.CustomTabLayout
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.ImmersiveConfig
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.vyg__cross_fragment.*

class CircleHomeFragment : SafeFragment(), CircleRecommendFragment.ProgressListener, Refreshable, MessageCountListener {
    // Maps page position (0 to 4) to its fragment; lookups return null for any page the adapter
    // has not yet created or instantiated.
    private val pageFragments = SparseArray<Fragment>(5)

    override fun getLayoutId(): Int {
        return R.layout.vyg__cross_fragment
    }

    override fun initViews(contentView: View?, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        MessageCountManager.addListener(this)
        // Header height is the title bar height plus the status bar height when immersive mode is
        // on, e.g. a 72 px status bar and a 144 px title bar give 216 px.
        headerLl.layoutParams.height = (if (ImmersiveConfig.isEnabled()) DeviceUtils.getStatusBarHeight() else 0) + DisplayUtils.dimenToPx(R.dimen.vyg__home_title_bar_height)
        // With five pages, a limit of 5 keeps every page alive once created, so the cached
        // fragments stay attached while swiping.
        circleVp.offscreenPageLimit = 5
        circleVp.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return 5
            }

            override fun getItem(position: Int): Fragment {
                // Reuses a cached fragment so a page is only constructed once per position.
                var fragment: Fragment? = pageFragments[position]
                if (fragment == null) {
                    fragment = when (position) {
                        0 -> FollowFragment()
                        1 -> CircleRecommendFragment().apply {
                            setProgressListener(this@CircleHomeFragment)
                        }
                        2 -> CircleVideoFragment()
                        3 -> ColumnHomeFragment()
                        4 -> RoadBookFragment()
                        else -> ColumnHomeFragment()
                    }
                    pageFragments.put(position, fragment)
                }
                return fragment
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // The fragment returned by super may be one the adapter already holds rather than
                // a new one from getItem, so the cache and the progress listener are refreshed
                // here as well.
                val fragment = super.instantiateItem(container, position) as Fragment
                pageFragments.put(position, fragment)
                (fragment as? CircleRecommendFragment)?.setProgressListener(this@CircleHomeFragment)
                return fragment
            }

            override fun getPageTitle(position: Int): CharSequence {
                return when (position) {
                    0 -> "关注"
                    1 -> "推荐"
                    2 -> "视频"
                    3 -> "栏目"
                    4 -> "路书"
                    else -> ""
                }
            }

        }
        circleVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updateHeaderAlpha(position)
                updateStatusBar()
                updatePublishButton(position)

                if (position == 0) {
                    setMessageDotVisible(false)
                }
            }
        })
        // The search action only fires when the header is at least half opaque, so taps on a faded
        // header do nothing.
        headerLl.setupWithViewPager(
                circleVp,
                {
                    if (headerLl.alpha >= 0.5f) {
                        SearchLauncher.startSearch()
                    }
                },
                TabClickListener()
        )
        // Opens on the recommend page.
        circleVp.currentItem = 1
    }

    private fun updatePublishButton(page:Int) { //选中栏目和路书时，隐藏发布按钮
        if (page == 3 || page == 4) {
            imgPublish.visibility = View.GONE
        } else {
            imgPublish.visibility = View.VISIBLE
        }
    }

    override fun onProgressChanged(progress: Float) {
        // Only the recommend page fades the header with its scroll progress
        if (circleVp != null && circleVp.currentItem == 1) {
            headerLl.alpha = progress
        } else {
            headerLl.alpha = 1.0f
        }
    }

    // On the recommend page the bar is white only when its progress is exactly 1; a missing
    // recommend fragment counts as progress 0 and gives grey. Every other page gets a white bar.
    private fun updateStatusBar() {
        circleVp?.let {
            val page = 1
            if (it.currentItem == page) {
                val fragment = pageFragments[it.currentItem]
                val recommendFragment = fragment as? CircleRecommendFragment
                if (recommendFragment?.progress ?: 0f == 1f) {
                    StatusBarHelper.setStatusBarWhite(activity)
                } else {
                    StatusBarHelper.setStatusBarGrey(activity)
                }
            } else {
                StatusBarHelper.setStatusBarWhite(activity)
            }
        }
    }

    override fun onRefresh() {
        updateStatusBar()
    }

    // On the recommend page the header follows that page's current progress, but if the fragment
    // is not cached yet the alpha is left unchanged; all other pages force full opacity.
    private fun updateHeaderAlpha(position: Int) {
        if (position == 1) {
            val fragment = pageFragments[position]
            val recommendFragment = fragment as? CircleRecommendFragment
            recommendFragment?.let {
                onProgressChanged(it.progress)
            }
        } else {
            onProgressChanged(1.0f)
        }
    }

    override fun onDestroy() {
        // Undoes both registrations made in initViews so neither the event bus nor the count
        // manager keeps calling a destroyed fragment.
        EventBus.getDefault().unregister(this)
        MessageCountManager.removeListener(this)
        super.onDestroy()
    }

    private fun setMessageDotVisible(show: Boolean) {
        if (circleVp != null && headerLl != null) {
            // Dot index 0 is the follow tab; selecting that page hides the dot again.
            headerLl.setDotVisibility(0, show)
        }
    }

    override fun onCountUpdated(messageCountModel: MessageCountModel) {
        if (messageCountModel.tmlCnt > 0) {
            setMessageDotVisible(true)
        } else {
            setMessageDotVisible(false)
        }
    }

    // Dispatched by the event bus on the main thread. Falls back to page 0 when the pager is gone,
    // and posts CircleEmptyHolder only when the current page reports that it scrolled or
    // refreshed; other page types ignore the event.
    fun onEventMainThread(event: CircleListHolder) {
        val currentItem = circleVp?.currentItem ?: 0
        val fragment = pageFragments[currentItem]
        if (fragment is CircleFeedFragment) {
            // Feed pages have refresh disabled before scrollOrRefresh is called.
            fragment.setRefreshEnabled(false)
            val scrolled = fragment.scrollOrRefresh()
            if (scrolled) {
                EventBus.getDefault().post(CircleEmptyHolder())
            }
        } else if (fragment is ColumnHomeFragment) {
            val refreshed = fragment.tryRefresh()
            if (refreshed) {
                EventBus.getDefault().post(CircleEmptyHolder())
            }
        } else if (fragment is RoadBookFragment) {
            val scrolled = fragment.scrollOrRefresh()
            if (scrolled) {
                EventBus.getDefault().post(CircleEmptyHolder())
            }
        }
    }

    // Only the video (2) and column (3) tabs are tracked; selecting any other tab records nothing.
    class TabClickListener : CustomTabLayout.TabSelectionListener {
        override fun onTabSelected(position: Int) {
            when (position) {
                2 -> EventTracker.track("越野圈-视频tab-点击")
                3 -> EventTracker.track("越野圈-栏目tab-点击")
            }
        }
    }

    companion object {
    }
}
