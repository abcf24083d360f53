package cn.callalin.android.voyager.lib.business.nav.guide

import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavState
import cn.callalin.android.voyager.lib.business.nav.run.route.RouteNavState
import cn.callalin.android.voyager.lib.framework.event.ImageLoaderEvent
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus

/**
 * Route guide before navigating (NavGuideActivity): NavGuidePresenter plans how to reach the
 * route, from its start or from the nearest point of it, and the start button hands the chosen
 * plan to the home map, which navigates along it (HomePresenter's ImageLoaderEvent).
 */
class RouteGuideFragment : BaseLayoutFragment() {

    private lateinit var presenter: NavGuidePresenter
    private var reverse = false
    private var fromNearest = false

    override fun getContentLayoutId(): Int = R.layout.vyg__nav_guide_fragment

    override fun checkArguments(): Boolean = arguments?.getSerializable(KEY_ROUTE) is VygRoute

    override fun initView(rootView: View?) {
        val route = arguments?.getSerializable(KEY_ROUTE) as VygRoute
        presenter = NavGuidePresenter(this, route)
        findChildView<TextView>(R.id.routeNameTv).text = route.title
        findChildView<View>(R.id.backTv).setOnClickListener { finishActivity() }
        findChildView<View>(R.id.planStartLl).setOnClickListener { choose(false) }
        findChildView<View>(R.id.planNearestLl).setOnClickListener { choose(true) }
        findChildView<View>(R.id.reverseTv).setOnClickListener {
            reverse = !reverse
            loadContent()
        }
        findChildView<View>(R.id.startNavTv).setOnClickListener { startNavigation() }
    }

    override fun loadContent() {
        findChildView<View>(R.id.planPanelLl).visibility = View.GONE
        findChildView<View>(R.id.planLoadingTv).visibility = View.VISIBLE
        presenter.refreshRoute(reverse)
    }

    /** Called by the presenter once both plans are built (or could not be). */
    fun showPlanPanel() {
        findChildView<View>(R.id.planLoadingTv).visibility = View.GONE
        if (presenter.isNavDataMissing()) {
            ToastUtils.showToast("获取当前位置或路线失败，请稍后重试")
            return
        }
        findChildView<View>(R.id.planPanelLl).visibility = View.VISIBLE
        findChildView<TextView>(R.id.planStartTv).text = "从起点出发 " + describe(presenter.navData!!)
        findChildView<TextView>(R.id.planNearestTv).text = "从最近点出发 " + describe(presenter.nearestNavData!!)
        choose(fromNearest)
    }

    private fun describe(navData: NavState): String {
        val meters = navData.gpsList.lastOrNull()?.distance ?: 0f
        return FormatUtils.formatOneDecimal(meters / 1000.0) + "km"
    }

    private fun choose(nearest: Boolean) {
        fromNearest = nearest
        findChildView<View>(R.id.planStartLl).isSelected = !nearest
        findChildView<View>(R.id.planNearestLl).isSelected = nearest
    }

    private fun startNavigation() {
        val navData = (if (fromNearest) presenter.nearestNavData else presenter.navData) ?: return
        EventBus.getDefault().post(ImageLoaderEvent(RouteNavState(navData)))
        PageNavigator.openMainTab(2)
        finishActivity()
    }

    fun handleBackPressed(): Boolean = false

    override fun getStatName(): String = "路线导航页"

    companion object {
        private const val KEY_ROUTE = "key.route"

        fun newInstance(route: VygRoute?): RouteGuideFragment {
            val fragment = RouteGuideFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY_ROUTE, route)
            fragment.arguments = bundle
            return fragment
        }
    }
}
