/*
 * Hosts three tabbed route lists in a ViewPager below a toolbar. initView sets the toolbar title
 * and wires its back icon to goBack. loadContent then installs a FragmentPagerAdapter that creates
 * one RouteListFragment per tab when it is first needed. Each tab gets its own loader: trace view
 * models, routes from RouteSyncManager, or downloaded routes wrapped as MyRouteItemViewModel. The
 * tab layout is bound to the pager last, after the adapter and page limit are set.
 */
package cn.callalin.android.voyager.lib.business.routesearch

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.sync.route.RouteSyncManager
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.tab.CustomTabLayout
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar

class TraceNavigationFragment : BaseLayoutFragment() {

    /**
     * Each tab's fragment is cached here, so createFragment returns the same instance whenever the
     * pager asks for that tab again.
     */
    private var firstFragment: RouteListFragment? = null
    private var secondFragment: RouteListFragment? = null
    private var thirdFragment: RouteListFragment? = null

    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__route_search_choose_fragment
    }

    /**
     * Both toolbar lookups go through requireView, which throws if the root view does not exist
     * yet.
     */
    override fun initView(contentView: View) {
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar)
                .titleView
                .text = "已有轨迹导航"
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar)
                .setLeftIconClickListener {
                    goBack()
                }
    }

    override fun loadContent() {
        // FragmentPagerAdapter calls getItem only when the child fragment manager holds no
        // fragment for that position.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(childFragmentManager) {

            override fun getItem(i: Int): Fragment {
                return createFragment(i)
            }

            override fun getCount(): Int {
                // This count must stay in step with the branches of createFragment and
                // getPageTitle. Any index of 2 or above falls into the downloaded-routes branch.
                return 3
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return when (position) {
                    0 -> "循迹路线"
                    1 -> "我的路线"
                    else -> "下载路线"
                }
            }

            // Fragments are kept on the outer fragment and reused; the loader is set again each time
            fun createFragment(index: Int): RouteListFragment {
                // Each branch creates its fragment only if it is missing, then sets the loader
                // again. Branch 0 yields the fragment as the value of when, while the other two
                // branches return directly, which gives the same result.
                return when (index) {
                    0 -> firstFragment.let {
                        if (it == null) {
                            firstFragment = RouteListFragment()
                        }
                        firstFragment?.setPageLoader {
                            // The loader runs on every requestData call, so the data source is
                            // queried again each time instead of once.
                            RouteDao.getInstance().allTraceViewModels
                        }
                        firstFragment!!
                    }
                    1 -> secondFragment.let {
                        if (it == null) {
                            secondFragment = RouteListFragment()
                        }
                        secondFragment?.setPageLoader {
                            RouteSyncManager.getInstance().loadRoutes()
                        }
                        return secondFragment!!
                    }
                    else -> thirdFragment.let {
                        if (it == null) {
                            thirdFragment = RouteListFragment()
                        }
                        thirdFragment?.setPageLoader {
                            val result = ArrayList<MyRouteItemViewModel>()
                            // Each returned route is wrapped in a MyRouteItemViewModel to match
                            // the list's item type. An empty result leaves the tab empty.
                            val downloadedRoutes = RouteDao.getInstance().getDownloadedRoutes(true)
                            for (route in downloadedRoutes) {
                                result.add(MyRouteItemViewModel(route))
                            }
                            result
                        }
                        return thirdFragment!!
                    }
                }
            }
        }

        requireView().findViewById<ViewPager>(R.id.viewPager).run {
            // With three pages, a limit of 2 keeps every page attached whichever tab is selected,
            // so no page is torn down while swiping.
            offscreenPageLimit = 2
        }

        // This runs last, once the pager already has its adapter and page limit.
        requireView().findViewById<CustomTabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * This returns the same label that initView shows as the toolbar title.
     */
    override fun getStatName(): String {
        return "已有轨迹导航"
    }
}
