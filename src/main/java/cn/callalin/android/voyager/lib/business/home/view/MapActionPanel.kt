/*
 * Switches a map screen's overlay controls between four layouts (route overview, default, tracking
 * and minimal) by setting view visibilities, bottom margins and the map overlay offset. It also
 * shows the GPS signal state as text and in a signal view. All child views are looked up once from
 * actionView at construction, except backIv and multiFunctionLayout, which are fetched on each
 * use. isExpanded partly records which layout ran last: the overview sets it, while default and
 * tracking clear it. Clicks from eight of the controls go to one shared listener given through
 * setClickListeners.
 */
package cn.callalin.android.voyager.lib.business.home.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.controller.GpsStatusController.GpsSignalStatus
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.ImmersiveConfig

/**
 * 地图操作面板，负责控制地图上各个动作按钮的显隐与状态
 */
class MapActionPanel(
    private val actionView: ViewGroup,
    private val articleRoot: ConstraintLayout
) {
    val context: Context = actionView.context
    /**
     * Every lookup here uses !!, so constructing the panel throws if actionView lacks any of these
     * ids.
     */
    private val statusBarBg = actionView.findViewById<View>(R.id.statusBarBg)!!

    /**
     * Becomes true only in showRouteOverview; resetExpanded, showDefaultLayout and
     * showTrackingLayout set it to false, and showMinimalLayout leaves it as it was. Outside code
     * can read it but not write it.
     */
    var isExpanded = false
        private set

    val layerLayout: LinearLayout = actionView.findViewById<LinearLayout>(R.id.layerLayout)!!
    val layerLevelTv: TextView = actionView.findViewById<TextView>(R.id.layerLevelTv)!!
    val traceLayout: LinearLayout = actionView.findViewById<LinearLayout>(R.id.traceLayout)!!
    val traceTv: TextView = actionView.findViewById<TextView>(R.id.traceTv)!!
    val searchLayout: LinearLayout = actionView.findViewById<LinearLayout>(R.id.searchLayout)!!
    val toolsLayout: LinearLayout = actionView.findViewById<LinearLayout>(R.id.toolsLayout)!!
    val pointMarkIv: ImageView = actionView.findViewById<ImageView>(R.id.pointMarkIv)!!
    val navLayout: LinearLayout = actionView.findViewById<LinearLayout>(R.id.navLayout)!!
    private val zoomLayout: LinearLayout = actionView.findViewById<LinearLayout>(R.id.zoomLayout)!!
    val zoomInIv: ImageView = actionView.findViewById<ImageView>(R.id.zoomInIv)!!
    val zoomOutIv: ImageView = actionView.findViewById<ImageView>(R.id.zoomOutIv)!!
    val locIv: ImageView = actionView.findViewById<ImageView>(R.id.locIv)!!
    private val topActionLayout: LinearLayout = actionView.findViewById<LinearLayout>(R.id.topActionLayout)!!
    private val gpsSignal: cn.callalin.android.voyager.lib.business.home.view.GpsSignalView =
        actionView.findViewById(R.id.gpsSignal)!!
    val locInfoTv: TextView = actionView.findViewById<TextView>(R.id.locInfoTv)!!
    private val gpsTipTv: TextView = actionView.findViewById<TextView>(R.id.gpsTipTv)!!

    init {
        // In immersive mode the status bar background takes the status bar's height, so the
        // controls below it start below the bar; otherwise it is removed from layout.
        if (ImmersiveConfig.isImmersive()) {
            statusBarBg.visibility = View.VISIBLE
            statusBarBg.layoutParams.height = DeviceUtils.getStatusBarHeight()
        } else {
            statusBarBg.visibility = View.GONE
        }
    }

    fun resetExpanded() {
        isExpanded = false
    }

    /**
     * Unlike the default and tracking layouts, this leaves articleRoot's margin and the map
     * overlay offset at whatever the previous layout set.
     */
    fun showRouteOverview() {
        isExpanded = true
        pointMarkIv.visibility = View.GONE
        toolsLayout.visibility = View.GONE
        navLayout.visibility = View.GONE
        zoomLayout.visibility = View.GONE
        searchLayout.visibility = View.VISIBLE
        traceLayout.visibility = View.VISIBLE
        locIv.visibility = View.VISIBLE
        articleRoot.visibility = View.VISIBLE
        (locIv.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = DisplayUtils.dpToPx(294f)
        showTopActions()
    }

    fun hideBackButton() {
        navLayout.visibility = View.GONE
        // Moves the back icon 52 dp down by translation, which shifts only its drawing and not its
        // layout slot; showBackButton returns it to 0.
        actionView.findViewById<ImageView>(R.id.backIv).translationY = DisplayUtils.dpToPx(52f).toFloat()
    }

    fun showBackButton() {
        actionView.findViewById<ImageView>(R.id.backIv).translationY = DisplayUtils.dpToPx(0f).toFloat()
    }

    fun showDefaultLayout(mapController: AMapController) {
        isExpanded = false
        pointMarkIv.visibility = View.VISIBLE
        zoomLayout.visibility = View.GONE
        searchLayout.visibility = View.VISIBLE
        traceLayout.visibility = View.VISIBLE
        toolsLayout.visibility = View.VISIBLE
        navLayout.visibility = View.VISIBLE
        locIv.visibility = View.VISIBLE
        articleRoot.visibility = View.VISIBLE
        (locIv.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = DisplayUtils.dpToPx(294f)
        (articleRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = DisplayUtils.dpToPx(180f)
        mapController.setOverlayTranslation(DisplayUtils.dpToPx(12f).toFloat(), DisplayUtils.dpToPx(-148f).toFloat())
        showTopActions()
    }

    fun showTrackingLayout(mapController: AMapController) {
        isExpanded = false
        pointMarkIv.visibility = View.VISIBLE
        zoomLayout.visibility = View.GONE
        searchLayout.visibility = View.VISIBLE
        traceLayout.visibility = View.VISIBLE
        toolsLayout.visibility = View.VISIBLE
        navLayout.visibility = View.VISIBLE
        locIv.visibility = View.VISIBLE
        articleRoot.visibility = View.VISIBLE
        (locIv.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = DisplayUtils.dpToPx(294f)
        (articleRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = DisplayUtils.dpToPx(112f)
        mapController.setOverlayTranslation(DisplayUtils.dpToPx(12f).toFloat(), DisplayUtils.dpToPx(-80f).toFloat())
        showTopActions()
    }

    /**
     * Hides every control except locIv, which keeps its visibility and drops to a 0 margin, and
     * moves the overlay to +4 dp; the top actions hidden here come back only through
     * showTopActions in the other layouts.
     */
    fun showMinimalLayout(mapController: AMapController) {
        pointMarkIv.visibility = View.GONE
        zoomLayout.visibility = View.GONE
        toolsLayout.visibility = View.GONE
        searchLayout.visibility = View.GONE
        traceLayout.visibility = View.GONE
        topActionLayout.visibility = View.GONE
        navLayout.visibility = View.GONE
        actionView.findViewById<LinearLayout>(R.id.multiFunctionLayout).visibility = View.GONE
        articleRoot.visibility = View.GONE
        (locIv.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = DisplayUtils.dpToPx(0f)
        mapController.setOverlayTranslation(DisplayUtils.dpToPx(12f).toFloat(), DisplayUtils.dpToPx(4f).toFloat())
    }

    /**
     * Shared by the three non-minimal layouts to undo what showMinimalLayout hides at the top.
     */
    private fun showTopActions() {
        topActionLayout.visibility = View.VISIBLE
        actionView.findViewById<LinearLayout>(R.id.multiFunctionLayout).visibility = View.VISIBLE
    }

    /**
     * One listener serves eight views, so it must tell them apart by view id; traceLayout and the
     * text views get no listener here.
     */
    fun setClickListeners(onclickListener: View.OnClickListener) {
        layerLayout.setOnClickListener(onclickListener)
        searchLayout.setOnClickListener(onclickListener)
        toolsLayout.setOnClickListener(onclickListener)
        navLayout.setOnClickListener(onclickListener)
        zoomInIv.setOnClickListener(onclickListener)
        zoomOutIv.setOnClickListener(onclickListener)
        locIv.setOnClickListener(onclickListener)
        pointMarkIv.setOnClickListener(onclickListener)
    }

    /**
     * A null status and any value not listed both fall back to the acquiring text. Only a
     * non-null status is passed on to the signal view.
     */
    fun updateGpsStatus(status: GpsSignalStatus?) {
        val tipText = status?.let {
            when (it) {
                GpsSignalStatus.HIGHEST -> "GPS信号强"
                GpsSignalStatus.MIDDLE -> "GPS信号中"
                GpsSignalStatus.LOWEST -> "GPS信号弱"
                GpsSignalStatus.NONE -> "GPS信号无"
                else -> "GPS获取中..."
            }
        } ?: "GPS获取中..."

        gpsTipTv.text = tipText
        // The tip text is set even for null but the signal view is not, so a null status leaves
        // the signal view showing its last value.
        status?.let { gpsSignal.setSignalNum(it) }
    }
}
