/*
 * Hosts the distance-measuring screen. It sets up the toolbar and the map, then creates a
 * MeasureDistanceOverlay on the map view. Map taps become added points, and the back and clear
 * buttons become undo and reset. After each change, refreshTitle switches the toolbar prompt
 * between the start prompt and the next-point prompt, based on the overlay's point count.
 */
package cn.callalin.android.voyager.lib.business.home.measure

import android.view.View
import android.widget.LinearLayout
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.DisplayUtils
import com.amap.api.maps.AMap

class MeasureDistanceFragment : MapBaseFragment() {

    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__measure_distance_fragment
    }

    private lateinit var measureDistanceOverlay: MeasureDistanceOverlay

    /**
     * Wires the toolbar's left icon to leave the screen and shows the location button.
     */
    override fun initView(view: View?) {
        super.initView(view)

        requireView().findViewById<CommonToolBar>(R.id.common_toolbar)
            .setLeftIconClickListener(View.OnClickListener { goBack() })

        showLocationButton(DisplayUtils.dpToPx(116f))
    }

    /**
     * Prepares the map view, then creates the overlay. refreshTitle and all three listeners read
     * the lateinit overlay, so the assignment must come before refreshTitle is called and before
     * the user can tap.
     */
    override fun loadContent() {
        mapController.gestureHandler.showPoints(false)

        // 默认14级
        mapController.zoomTo(14f)
        // 位置调整
        mapController.setOverlayTranslation(DisplayUtils.dpToPx(16f).toFloat(), DisplayUtils.dpToPx(-106f).toFloat())

        mapController.initOverlayController()
        mapController.setOverlayVisible(true)

        requireView().findViewById<LinearLayout>(R.id.layout_back)
            .setOnClickListener(clickListener)
        requireView().findViewById<LinearLayout>(R.id.layout_clear)
            .setOnClickListener(clickListener)

        measureDistanceOverlay = MeasureDistanceOverlay(mapController.getMapView())

        refreshTitle()

        // Each map tap adds the tapped coordinate as the next measuring point and updates the
        // prompt.
        mapController.addMapClickListener(AMap.OnMapClickListener {
            measureDistanceOverlay.addPoint(VygLatLng(it.latitude, it.longitude))
            refreshTitle()
        })
    }

    /**
     * Tells the two buttons apart by comparing the clicked view with the views looked up by id.
     * Back undoes the newest point and clear removes them all, and both then refresh the prompt.
     */
    private val clickListener: View.OnClickListener =
        View.OnClickListener {
            if (it == requireView().findViewById<LinearLayout>(R.id.layout_back)) {
                measureDistanceOverlay.removeLastPoint()
                refreshTitle()
            } else if (it == requireView().findViewById<LinearLayout>(R.id.layout_clear)) {
                measureDistanceOverlay.clear()
                refreshTitle()
            }
        }

    /**
     * Shows the start prompt when there are no points and the next-point prompt once at least one
     * exists.
     */
    private fun refreshTitle() {
        if (measureDistanceOverlay.getPointCount() > 0) {
            requireView().findViewById<CommonToolBar>(R.id.common_toolbar).titleView.text = "选择下一个测距点"
        } else {
            requireView().findViewById<CommonToolBar>(R.id.common_toolbar).titleView.text = "点击地图开始测距"
        }
    }
}
