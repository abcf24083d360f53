/*
 * Shows a two-tab pager of route lists in which the user picks routes to merge, keeping the picks
 * in an activity-scoped MergeRouteViewModel that the list rows also write to. Setup adds the route
 * from the arguments to that model first, and stores the size of any caller-supplied route list as
 * slotOffset. The right toolbar button checks that at least two routes are counted. If so, it
 * either opens RouteMergeFragment in a container activity and finishes once that reports success,
 * or, when the caller supplied routes, hands the picked routes back as the activity result and
 * finishes.
 */
package cn.callalin.android.voyager.lib.business.route.detail.merge

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.tab.CustomTabLayout
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.ToastUtils

class MergeRouteFragment : BaseLayoutFragment() {

    /**
     * Read lazily from the arguments; the as? cast yields null instead of throwing when the key is
     * missing or holds another type.
     */
    private val route: VygRoute? by lazy {
        arguments?.getSerializable("key.route") as? VygRoute
    }

    /**
     * When present, the merge button returns the picks to the caller instead of opening the merge
     * page.
     */
    private val selectedRoutes: ArrayList<VygRoute>? by lazy {
        arguments?.getSerializable("show_download_route") as? ArrayList<VygRoute>
    }

    /**
     * Cached so repeated getItem calls for a tab reuse the same list fragment.
     */
    private var myRouteFragment: MergeRouteListFragment? = null
    private var downloadFragment: MergeRouteListFragment? = null

    private var viewModel: MergeRouteViewModel? = null

    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__user_collection_fragment
    }

    override fun initView(view: View?) {

        val toolBar: CommonToolBar = requireView().findViewById(R.id.common_toolbar)

        val titleTv = toolBar.titleView
        titleTv.text = "选择路线"
        toolBar.setLeftIconClickListener {
            activity?.finish()
        }
        // Scoped to the activity, so MergeRouteItemPresenter, which resolves the model from its
        // item view's activity, shares this instance; activity!! throws if the fragment is
        // detached.
        viewModel = ViewModelProviders.of(activity!!).get(MergeRouteViewModel::class.java)

        // Preselects the passed route; the message returned by tryAddRoute is ignored here.
        route?.let { viewModel?.tryAddRoute(it) }

        selectedRoutes?.let {
            // For example, with one caller route and one route picked here, 1 + 1 reaches the
            // minimum of two.
            viewModel?.slotOffset = it.size
        }

        toolBar.setRightButton("合并", View.OnClickListener {
            val routes = viewModel?.routes
            // Routes already taken by the caller count towards the minimum of two
            if (routes != null && routes.size + (viewModel?.slotOffset ?: 0) >= 2) {
                if (selectedRoutes == null) {
                    val bundle = Bundle()
                    bundle.putSerializable("key.selectRoutes", routes)
                    // Started from the current activity with request code 1000; only RESULT_OK
                    // closes this page, so after a cancelled merge the picks remain for editing.
                    ActivityResultHelper.from(CallalinConfig.getCurrentActivity())
                        .startActivityForResult(
                            FragmentContainerActivity.createIntent(
                                CallalinConfig.getCurrentActivity(),
                                FragmentContainerActivity.PageParam()
                                    .fragmentClass(RouteMergeFragment::class.java.name)
                                    .stateName("路线合并")
                                    .showTitle(false)
                                    .extras(bundle)
                            ), 1000
                        ) { requestCode, resultCode, data ->
                            if (resultCode == Activity.RESULT_OK) {
                                finishActivity()
                            }
                        }

                } else {
                    val intent = Intent()
                    // The picked list goes back as a serializable extra under key.returnRoutes.
                    intent.putExtra("key.returnRoutes", routes)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                }
            } else {
                // Also reached when viewModel is null, because routes is then null.
                ToastUtils.showToast("请选择要合并的路线")
            }
        })

        val pagerAdapter = object : FragmentStatePagerAdapter(childFragmentManager) {

            // Position 0 gives the my-route list, and every other position the download list; both
            // get the same route and selectedRoutes and differ only by the mode string.
            override fun getItem(i: Int): Fragment {
                if (i == 0) {
                    if (myRouteFragment == null) {
                        myRouteFragment = MergeRouteListFragment.newInstance("show_my_route", route, selectedRoutes)
                    }
                    return myRouteFragment!!
                } else {
                    if (downloadFragment == null) {
                        downloadFragment = MergeRouteListFragment.newInstance("show_download_route", route, selectedRoutes)
                    }
                    return downloadFragment!!
                }
            }

            override fun getCount(): Int {
                // Two pages, matching the two titles in getPageTitle.
                return 2
            }

            override fun getPageTitle(i: Int): CharSequence {
                if (i == 0)
                    return "我的路线"
                else if (i == 1)
                    return "我的下载"
                else
                    return ""
            }
        }
        requireView().findViewById<ViewPager>(R.id.collectionVp).adapter = pagerAdapter
        // The tab layout takes its labels from getPageTitle.
        requireView().findViewById<CustomTabLayout>(R.id.collectionTabLayout).setupWithViewPager(requireView().findViewById(R.id.collectionVp))
    }

    /**
     * Left empty; all setup happens in initView.
     */
    override fun loadContent() {
    }

    override fun getStatName(): String {
        return "选择路线页"
    }
}
