/*
 * Loads a route off the main thread, stores it with its track and GPS points in the host
 * activity's repository, and then shows a three-page pager of share modes with matching tabs.
 * loadContent first looks up the route locally by local and remote ID. It falls back to the
 * network for the whole route, or only for a missing site group, then returns through runIfAlive
 * to choose between showContent and showNetworkError. Only showContent builds the pager, so the
 * pages are created after the repository is filled. Tab clicks keep the highlighted tab and the
 * pager item in step, and the share button hands off to the current page.
 */
package cn.callalin.android.voyager.lib.business.route.share

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.business.route.share.image.ShareImageFragment
import cn.callalin.android.voyager.lib.business.route.share.trace.RouteShareImageFragment
import cn.callalin.android.voyager.lib.business.route.share.video.VideoShareFragment
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteApi
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.util.ToastUtils
import kotlinx.android.synthetic.main.vyg__route_share_fragment.*

class RouteShareFragment : BaseLayoutFragment(), View.OnClickListener {

    // Pager index for the trace tab; nothing here changes it, so it stays 0, the slot of
    // RouteShareImageFragment.
    private var currentTab: Int = 0
    private var selectedTab: LinearLayout? = null
    private var route: VygRoute? = null
    // Pager item that was current before the latest selection, kept so that the page being left
    // can be found.
    private var currentPage: Int = 0
    private val pages = mutableListOf<SafeFragment>()

    // Missing arguments give 0 through the elvis operator, and a missing key gives 0 from getLong;
    // checkArguments treats 0 as absent.
    private val rid: Long by lazy {
        arguments?.getLong("key.routeID") ?: 0L
    }

    private val localId: Long by lazy {
        arguments?.getLong("key.routeLocalId") ?: 0L
    }

    // The cast runs on first use and throws ClassCastException if the host does not implement
    // RouteShareDataRepository.
    private val dataRepository: RouteShareDataRepository by lazy {
        activity as RouteShareDataRepository
    }

    override fun checkArguments(): Boolean {
        // At least one ID must be positive: localId 5 with rid 0 passes, while both 0 fails.
        return rid > 0 || localId > 0
    }

    override fun initView(view: View?) {
        bindClickListeners()
        traceLl.isSelected = true
        selectedTab = traceLl
    }

    override fun loadContent() {
        showLoading()
        CallalinConfig.executeTask {
            route = RouteDao.getInstance().getRouteByIds(localId, rid)
            if (route == null) {
                //如果本地没有，则会去拉项目库下的路线。
                try {
                    // Network errors are swallowed and leave route null, which later leads to the
                    // error view.
                    route = RouteApi().getRoute(rid)
                } catch (e: Exception) {
                }
            } else if (rid > 0 && CollectionUtils.isEmpty(route?.siteGroup?.allSites)) {
                // A local route that has a remote ID but no sites gets its site group fetched; if
                // that fetch fails, the route is kept without sites.
                try {
                    val siteGroup = RouteApi().getSiteGroup(rid)
                    route?.siteGroup = siteGroup
                } catch (e: Exception) {
                }
            }
            // Receives a possibly null route; a null track or empty gpsPoints also leads to the
            // error view.
            val trackModel = RouteUtils.loadTrack(route, true)
            val latLngPoints = trackModel?.gpsPoints
            runIfAlive(Runnable {
                // The route, the track and at least one GPS point must all be present. Otherwise
                // the error view appears, and retry runs loadContent again.
                if (route != null && trackModel != null && CollectionUtils.isNotEmpty(latLngPoints)) {
                    // The repository is filled before showContent, so it already holds the data
                    // when the pager and its pages are created.
                    dataRepository.applyRoute(route!!)
                    dataRepository.applyTrack(trackModel)
                    dataRepository.applyLatLngs(latLngPoints!!)
                    showContent()
                } else {
                    showNetworkError()
                }
            })
        }
    }


    override fun showLoading() {
        super.showLoading()
        contentView.visibility = View.VISIBLE
    }

    override fun showContent() {
        super.showContent()
        setupViewPager()
    }

    override fun showNetworkError() {
        super.showNetworkError()
        contentView.visibility = View.VISIBLE
    }

    override fun onErrorRetry() {
        super.onErrorRetry()
        // Retry repeats the whole lookup, including the local query.
        loadContent()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__route_share_fragment
    }

    private fun bindClickListeners() {
        backIv.setOnClickListener(this)
        shareIv.setOnClickListener(this)
        traceLl.setOnClickListener(this)
        videoLl.setOnClickListener(this)
        imageLl.setOnClickListener(this)
        // With the icons not clickable, taps fall through to their parent LinearLayout, which
        // onClick matches.
        traceIv.isClickable = false
        videoIv.isClickable = false
        imageIv.isClickable = false
    }

    private fun setupViewPager() {
        viewpagerTitleLayout.visibility = View.VISIBLE
        shareIv.visibility = View.VISIBLE
        // Clearing first prevents a repeated showContent from stacking duplicate pages; the add
        // order fixes the indexes 0, 1 and 2 that the tabs use.
        pages.clear()
        pages.add(RouteShareImageFragment())
        pages.add(ShareImageFragment())
        pages.add(VideoShareFragment())
        shareVp.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return getPage(position)
            }

            fun getPage(position: Int): SafeFragment {
                return pages[position]
            }

            override fun getCount(): Int = pages.size
        }
        // 切换页面时通知离开的那一页
        shareVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // pages[currentPage] is read before currentPage is updated, so only the page being
            // left is refreshed, and only if it is Refreshable; going from 2 to 0 refreshes the
            // video page.
            override fun onPageSelected(position: Int) {
                (pages[currentPage] as? Refreshable)?.refresh()
                currentPage = position
            }
        })
        // A limit of 2 keeps all three pages attached whichever one is current.
        shareVp.offscreenPageLimit = 2
        shareVp.setScrollEnable(false)
        // Syncs currentPage with the pager so that the first onPageSelected looks up the right
        // page.
        currentPage = shareVp.currentItem
    }

    override fun onClick(v: View?) {
        if (v == backIv) {
            goBack()
        } else if (v == shareIv) {
            // Sharing needs a connection; the current pager item picks the page, and a page that
            // is not a ShareAction ignores the tap.
            if (NetworkUtils.isNetworkConnected()) {
                val currentPage = pages[shareVp.currentItem]
                (currentPage as? ShareAction)?.share()
            } else {
                ToastUtils.showToast("没有网络，请检查网络")
            }
        } else if (v == traceLl) {
            selectTab(traceLl)
            shareVp.setCurrentItem(currentTab, true)
        } else if (v == imageLl) {
            selectTab(imageLl)
            shareVp.setCurrentItem(imageTabIndex, true)
            EventTracker.track("路线详情页-分享-生成图片-点击")
        } else if (v == videoLl) {
            selectTab(videoLl)
            shareVp.setCurrentItem(videoTabIndex, true)
            EventTracker.track("路线详情页-分享-视频大片-点击")
        }
    }

    private fun selectTab(tab: LinearLayout) {
        // Tapping the tab that is already highlighted changes nothing.
        if (selectedTab != tab) {
            selectedTab?.isSelected = false
            tab.isSelected = true
            selectedTab = tab
        }
    }

    // These indexes must match the order in which setupViewPager adds the pages.
    private val imageTabIndex = 1
    private val videoTabIndex = 2

    interface ShareAction {
        fun share()
    }

    interface Refreshable {
        fun refresh()
    }
}
