/*
 * Read-only summary screen for one VygRoute passed in the fragment arguments under
 * "key.routeDetail". initViews reads and casts the route before it sets up the toolbar and binds
 * the text views, so the lateinit route is always set when bindRouteData runs. Each value is
 * written once and is not refreshed later.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.setFormattedText
import cn.callalin.android.voyager.lib.framework.route.setLongText
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView

class RouteDataFragment : SafeFragment() {
    /**
     * Assigned in initViews. Reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var route: VygRoute
    override fun getLayoutId(): Int {
        return R.layout.vyg__route_more_data_fragment
    }

    override fun getStatName(): String {
        return "路线详情-更多数据页"
    }

    override fun initViews(root: View?, savedInstanceState: Bundle?) {
        val data = arguments?.getSerializable("key.routeDetail")
        // If the argument is missing or is not a VygRoute, this cast throws, so callers must put a
        // VygRoute under this key.
        route = data as VygRoute
        initToolbar()
        bindRouteData()
    }

    private fun initToolbar() {
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).titleView.text = "数据"
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).setLeftIconClickListener {
            val ownerActivity = activity
            // The back icon finishes the host activity only while the fragment is attached and has
            // one, so a click after detach does nothing.
            if (ownerActivity != null && isAdded) {
                ownerActivity.finish()
            }
        }
    }

    private fun bindRouteData() {
        requireView().findViewById<TextView>(R.id.dataTitleTv).text = route.title

        requireView().findViewById<DigitFontTextView>(R.id.dataDurationTv).text = route.showTime

        // Shows the first positive value in the order moveTime, recordTime, duration, and falls
        // back to 0. For example, moveTime 0 and recordTime 3600 shows 3600.
        if (route.moveTime > 0) {
            requireView().findViewById<TextView>(R.id.dataDurationTv1).setLongText(route.moveTime)
        } else if (route.recordTime > 0) {
            requireView().findViewById<TextView>(R.id.dataDurationTv1).setLongText(route.recordTime)
        } else if (route.duration > 0) {
            requireView().findViewById<TextView>(R.id.dataDurationTv1).setLongText(route.duration)
        } else {
            requireView().findViewById<TextView>(R.id.dataDurationTv1).setLongText(0)
        }
        // The distance is divided by 1000.0 before formatting, so 12345 is shown as "12.35".
        requireView().findViewById<DigitFontTextView>(R.id.dataDistanceTv).setFormattedText(route.distance / 1000.0, "%.2f")
        requireView().findViewById<DigitFontTextView>(R.id.dataMaxAltTv).setFormattedText(route.maxAlt, "%.0f")
        requireView().findViewById<TextView>(R.id.dataMinAltTv).setFormattedText(route.minAlt, "%.0fm")
        requireView().findViewById<TextView>(R.id.dataAvgAltTv).setFormattedText(route.avgAlt, "%.0fm")
        requireView().findViewById<TextView>(R.id.dataAvgSpeedTv)
            .setFormattedText(route.avgSpeed.toDouble(), "%.1fkm/h")
        // The counts are converted to Double so that the shared formatter can print them as whole
        // numbers with their suffix.
        requireView().findViewById<TextView>(R.id.dataPointCountTv).setFormattedText(route.gpsCount.toDouble(), "%.0f个")
        requireView().findViewById<TextView>(R.id.dataPauseCountTv).setFormattedText(route.pauseCount.toDouble(), "%.0f次")
    }
}
