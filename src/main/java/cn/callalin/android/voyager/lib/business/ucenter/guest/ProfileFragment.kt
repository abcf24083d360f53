/*
 * Shows another user's profile page: a header with name, avatar, gender, slogan and follow and fan
 * counts, above a four-page pager of that user's distance, route, point and moment lists. initView
 * wires the clicks, builds the tab highlighter, sizes the custom title bar and creates the pager.
 * loadData then fetches the user info off the main thread and fills the header. Tabs and pager
 * stay in sync both ways: a tab click moves the pager, and each page selection scrolls and
 * highlights the matching tab. The user is identified by userId or wxToken from the arguments, and
 * both are passed to every child page, the info request and the follow navigation.
 */
package cn.callalin.android.voyager.lib.business.ucenter.guest

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.ucenter.follow.FollowHelper
import cn.callalin.android.voyager.lib.framework.event.FollowEvent
import cn.callalin.android.voyager.lib.framework.event.FollowType
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.tab.TabHighlighter
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.framework.widget.NestAppBarLayout
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper

import de.greenrobot.event.EventBus

/**
 * 他人主页
 */
class ProfileFragment : BaseLayoutFragment(), View.OnClickListener {
    /**
     * Pager position of the distance page; nothing in this class reassigns it, so it stays 0,
     * which places the distance page at the first index beside the fixed indexes 1 to 3 below.
     */
    private var currentPage: Int = 0
    private val routeTabIndex: Int = 1
    private val pointTabIndex: Int = 2
    private val momentTabIndex: Int = 3
    /**
     * Lazy, so the arguments are read on first use; a missing bundle or key gives an empty string
     * rather than null.
     */
    private val userId by lazy {
        arguments?.getString(KEY_PROFILE_USER_ID) ?: ""
    }
    private val wxToken by lazy {
        arguments?.getString(KEY_PROFILE_WX_TOKEN) ?: ""
    }
    /**
     * Child pages are cached here by the adapter on first request, so these stay null until the
     * pager asks for that position.
     */
    private var distanceFragment: GuestDistanceFragment? = null
    private var routeFragment: GuestRouteListFragment? = null
    private var pointFragment: GuestPointListFragment? = null
    private var momentFragment: GuestMomentFragment? = null
    private var pagerAdapter: FragmentStatePagerAdapter? = null
    private var tabHelper: TabHighlighter? = null
    /**
     * Absolute app bar offset in pixels, updated on every offset change and used to derive the
     * title bar's alpha.
     */
    private var scrollY: Int = 0
    /**
     * Held locally so follow events can adjust the shown count without reloading the user info.
     */
    private var fansCount: Int = 0

    override fun getContentLayoutId() = R.layout.vyg__profile_fragment

    override fun getHeaderLayoutId() = R.layout.vyg__common_custom_toolbar

    /**
     * Valid when at least one identifier is non-empty; with both empty the lazy defaults make this
     * false.
     */
    override fun checkArguments() = StringUtils.isNotEmpty(userId) || StringUtils.isNotEmpty(wxToken)

    override fun getStatName(): String {
        return "个人主页访客态"
    }

    override fun initView(contentView: View) {
        // Registered here and unregistered in onDestroy, so FollowEvents reach onEventMainThread
        // for the whole lifetime between them.
        EventBus.getDefault().register(this)

        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).setLeftIconClickListener { goBack() }

        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).titleView.text = "个人主页"

        StatusBarHelper.setStatusBarDarkText(activity, true)

        requireView().findViewById<ImageView>(R.id.backIv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_tab_distance).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_tab_route).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_tab_point).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_tab_moment).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.followCountTv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.fansCountTv).setOnClickListener(this)

        val tabList = ArrayList<TextView>()
        tabList.add(requireView().findViewById(R.id.tv_tab_distance))
        tabList.add(requireView().findViewById(R.id.tv_tab_route))
        tabList.add(requireView().findViewById(R.id.tv_tab_point))
        tabList.add(requireView().findViewById(R.id.tv_tab_moment))
        // The order of tabList must match the pager positions, because onPageSelected passes the
        // page position straight to select.
        tabHelper = TabHighlighter(tabList)

        setupTitleBar()
        setupViewPager()
    }

    private fun setupTitleBar() {
        val statusBarHeight = DeviceUtils.getStatusBarHeight()
        // Full title bar height: the status bar plus 48dp of bar content. The padding below pushes
        // the bar's content under the status bar.
        val titleHeight = statusBarHeight + DisplayUtils.dpToPx(48f)
        (requireView().findViewById<LinearLayout>(R.id.titleLl).layoutParams as RelativeLayout.LayoutParams).run {
            height = titleHeight
        }
        requireView().findViewById<LinearLayout>(R.id.titleLl).run {
            setPadding(0, statusBarHeight, 0, 0)
        }

        requireView().findViewById<TextView>(R.id.titleTv).run {
            text = "个人主页"
        }

        val scrollHeight = DisplayUtils.dpToPx(80f)
        val scrollMinHeight = DisplayUtils.dpToPx(20f)
        // Fades the title bar in as the header collapses. At a density of 1, an offset of 60px
        // gives (60-20)*255/80 = 127; offsets under 20px give a negative value clamped to 0, and
        // 120px gives 318, clamped to 255.
        requireView().findViewById<NestAppBarLayout>(R.id.barLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            scrollY = Math.abs(verticalOffset)
            var alpha = (scrollY - scrollMinHeight) * 255 / scrollHeight
            alpha = if (alpha > 255) 255 else alpha
            alpha = if (alpha < 0) 0 else alpha
            requireView().findViewById<LinearLayout>(R.id.titleLl).setBackgroundColor(Color.argb(alpha, 255, 255, 255))
            requireView().findViewById<TextView>(R.id.titleTv).setTextColor(Color.argb(alpha, 3, 3, 3))
        })

        (requireView().findViewById<LinearLayout>(R.id.userInfoLl).layoutParams as RelativeLayout.LayoutParams).run {
            // Places the user info block below the status bar plus 44dp, so it is not covered by
            // the transparent title bar.
            topMargin = statusBarHeight + DisplayUtils.dpToPx(44f)
        }

        (requireView().findViewById<RelativeLayout>(R.id.profileHeaderRl).layoutParams as AppBarLayout.LayoutParams).run {
            // Paired with the tab strip's top margin below; both use titleHeight, so changing one
            // without the other shifts the tab strip.
            bottomMargin = -titleHeight
        }
        (requireView().findViewById<HorizontalScrollView>(R.id.userHomeTabScroll).layoutParams as AppBarLayout.LayoutParams).run {
            topMargin = titleHeight
        }
    }

    private fun setupViewPager() {
        // Pages are created lazily and kept in the fields, so a later getItem call for the same
        // position returns the same instance.
        pagerAdapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment? {
                return when (position) {
                    // A when branch can use a non-constant value, so position 0 matches
                    // currentPage here; any position other than 0 to 2 falls to the moment page.
                    currentPage -> {
                        if (distanceFragment == null) {
                            distanceFragment = GuestDistanceFragment.newInstance(userId, wxToken)
                        }
                        distanceFragment
                    }
                    routeTabIndex -> {
                        if (routeFragment == null) {
                            routeFragment = GuestRouteListFragment.newInstance(userId, wxToken)
                        }
                        routeFragment
                    }
                    pointTabIndex -> {
                        if (pointFragment == null) {
                            pointFragment = GuestPointListFragment.newInstance(userId, wxToken)
                        }
                        pointFragment
                    }
                    else -> {
                        if (momentFragment == null) {
                            momentFragment = GuestMomentFragment.newInstance(userId, wxToken)
                        }
                        momentFragment
                    }
                }
            }

            override fun getCount(): Int {
                return 4
            }
        }

        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {

            }

            override fun onPageScrolled(position: Int, percent: Float, posiOffetPx: Int) {

            }

            // Fires for tab clicks too, since setCurrentItem in onClick changes the page, so
            // highlighting is only done here.
            override fun onPageSelected(position: Int) {
                scrollTabIntoView(position)
                tabHelper?.select(position)
            }
        })

        requireView().findViewById<ViewPager>(R.id.viewPager).setAdapter(pagerAdapter)
        // A limit of 3 keeps the three pages beside the current one alive, which with four pages
        // means all of them stay loaded.
        requireView().findViewById<ViewPager>(R.id.viewPager).setOffscreenPageLimit(3)
    }

    override fun loadData() {
        loadUserInfo()
        // Refreshes the distance page only if the adapter has already created it; otherwise the
        // call is skipped.
        distanceFragment?.refresh()
    }

    private fun scrollTabIntoView(position: Int) {
        val scroll: HorizontalScrollView? = requireView().findViewById(R.id.userHomeTabScroll)
        val layout: LinearLayout? = requireView().findViewById(R.id.layout_tab)
        // Scrolling only happens when the tab strip is wider than the screen and the position is a
        // real child index.
        if (layout!!.width > DisplayUtils.getScreenWidth() && position >= 0 && position < layout.childCount) {
            val left = layout.getChildAt(position).x
            val visibleLeft = left - scroll!!.scrollX
            // Scrolls when the tab sticks out past the right edge or starts left of the current
            // scroll position.
            if (visibleLeft + layout.getChildAt(position).width > DisplayUtils.getScreenWidth()
                    || layout.getChildAt(position).x < scroll.scrollX) {
                var totalWidth = 0
                for (i in 0 until position) {
                    totalWidth += layout.getChildAt(i).width
                }
                // Centres the tab. With four 200px tabs on a 720px screen and position 3,
                // totalWidth is 600, spacing is (720-200)/2 = 260, and the strip scrolls to 340;
                // Math.max keeps the target from going below 0 for early tabs.
                val spacing = (DisplayUtils.getScreenWidth() - layout.getChildAt(position).width) / 2
                scroll.smoothScrollTo(Math.max(0, totalWidth - spacing), 0)
            }
        }
    }

    /**
     * Retrying repeats the whole load, including the distance page refresh.
     */
    override fun onErrorRetry() {
        loadData()
    }

    private fun loadUserInfo() {
        showLoading()

        // The common toolbar is shown while loading, so the back button stays usable before the
        // custom title bar is filled; showUserInfo hides it again.
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).visibility = View.VISIBLE

        // The request runs on a background task. The result is handed back through runIfAlive and
        // checked against isDestroyedOrDetached before any view is touched.
        CallalinConfig.executeTask {
            try {
                val userInfo = GuestApi().getUserInfo(userId, wxToken)
                runIfAlive(Runnable {
                    if (!isDestroyedOrDetached) {
                        showUserInfo(userInfo)
                    }
                })
            } catch (ex: Exception) {
                runIfAlive(Runnable {
                    if (!isDestroyedOrDetached) {
                        showNetworkError()
                    }
                })
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showUserInfo(userInfo: VygUserInfo) {
        // Shows the content while keeping the error view setup; the custom title bar takes over
        // from the common toolbar below.
        showContentKeepError()

        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.userNameTv).text = userInfo.nickName

        requireView().findViewById<TextView>(R.id.titleTv).text = userInfo.nickName + "的个人主页"

        requireView().findViewById<TextView>(R.id.followCountTv).text = userInfo.flwCnt.toString() + "关注   "

        requireView().findViewById<ImageView>(R.id.userSexIv).visibility = View.VISIBLE
        // Only gender 1 shows the female icon; every other value, including unknown ones, shows
        // the male icon.
        if (userInfo.gender == 1) {
            requireView().findViewById<ImageView>(R.id.userSexIv).setImageResource(R.drawable.vyg__sex_femal)
        } else {
            requireView().findViewById<ImageView>(R.id.userSexIv).setImageResource(R.drawable.vyg__sex_mal)
        }

        // An empty description shows placeholder text in a lighter colour; a present one uses the
        // darker text colour.
        if (StringUtils.isEmpty(userInfo.description)) {
            requireView().findViewById<TextView>(R.id.userSloganTv).setTextColor(Color.parseColor("#A0A9B9"))
            requireView().findViewById<TextView>(R.id.userSloganTv).text = "越野很忙，还没来得及写.."
        } else {
            requireView().findViewById<TextView>(R.id.userSloganTv).setTextColor(Color.parseColor("#363A3E"))
            requireView().findViewById<TextView>(R.id.userSloganTv).text = userInfo.description
        }


        //头像
        ImageLoader.displayImage(requireView().findViewById<ImageView>(R.id.userAvatarIv), userInfo.avatar, R.drawable.vyg__user_avatar_default_2,
                R.drawable.vyg__user_avatar_default_2, null, 20)

        // The tab titles are filled first; the fan count is then stored in fansCount so later
        // follow events can adjust it from this value.
        updateTabTitles(userInfo)

        fansCount = userInfo.flwrCnt
        updateFansCount()

        // The follow button's state is bound from the loaded user info; later changes arrive
        // through onEventMainThread.
        FollowHelper.bindFollowButton(requireView().findViewById<TextView>(R.id.followTv), userInfo)
    }

    private fun updateFansCount() {
        requireView().findViewById<TextView>(R.id.fansCountTv).text = "|   " + fansCount.toString() + "粉丝"
    }

    private fun updateTabTitles(userInfo: VygUserInfo) {
        // Counts are added only when above zero, so a zero count leaves the title text unchanged.
        if (userInfo.rCnt > 0) {
            requireView().findViewById<TextView>(R.id.tv_tab_route).text = String.format("路线(%s)", userInfo.rCnt)
        }
        if (userInfo.pCnt > 0) {
            requireView().findViewById<TextView>(R.id.tv_tab_point).text = String.format("打点(%s)", userInfo.pCnt)
        }
        if (userInfo.mCnt > 0) {
            requireView().findViewById<TextView>(R.id.tv_tab_moment).text = String.format("动态(%s)", userInfo.mCnt)
        }
    }

    override fun onClick(view: View?) {
        // Views are matched by looking each one up again and comparing it to the clicked view.
        if (view == requireView().findViewById<ImageView>(R.id.backIv)) {
            goBack()
        } else if (view == requireView().findViewById<TextView>(R.id.tv_tab_distance)) {
            requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(currentPage, true)
        } else if (view == requireView().findViewById<TextView>(R.id.tv_tab_route)) {
            requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(routeTabIndex, true)
        } else if (view == requireView().findViewById<TextView>(R.id.tv_tab_point)) {
            requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(pointTabIndex, true)
        } else if (view == requireView().findViewById<TextView>(R.id.tv_tab_moment)) {
            requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(momentTabIndex, true)
        } else if (view == requireView().findViewById<TextView>(R.id.followCountTv)) {
            // The last argument selects the list that openFollow opens: 0 from the follow count, 1
            // from the fan count.
            PageNavigator.openFollow(false, userId, wxToken, 0)
        } else if (view == requireView().findViewById<TextView>(R.id.fansCountTv)) {
            PageNavigator.openFollow(false, userId, wxToken, 1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus delivers FollowEvent to this method on the main thread by its name convention. The
     * button state is updated first, then the local fan count.
     */
    fun onEventMainThread(event: FollowEvent) {
        FollowHelper.setFollowState(requireView().findViewById<TextView>(R.id.followTv), event.type)
        // Only FOLLOW counts up; every other event type counts down, with no lower bound at zero.
        if (FollowType.FOLLOW == event.type) {
            fansCount++
        } else {
            fansCount--
        }
        updateFansCount()
    }

    companion object {

        private const val KEY_PROFILE_USER_ID = "key.profileUserId"
        private const val KEY_PROFILE_WX_TOKEN = "key.profileWxToken"

        /**
         * Both identifiers are always stored, even when empty; checkArguments then requires at
         * least one of them to be non-empty.
         */
        fun newInstance(userId: String, wxToken: String): ProfileFragment {
            return ProfileFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putString(KEY_PROFILE_USER_ID, userId)
                    bundle.putString(KEY_PROFILE_WX_TOKEN, wxToken)
                }
            }
        }
    }
}
