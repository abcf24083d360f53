/*
 * Shows an altitude chart overlay for the current navigation route and reflects the range picked
 * on the chart on the map. showChart inflates the overlay into viewGroup and builds the
 * RouteChartController kept in chartUI. Each range change from the chart goes to drawRouteSegment.
 * That method moves the two anchor markers and sends the segment's distance, altitude span, time
 * and speed back to the chart. refreshNavData pushes live progress into chartUI, so showChart must
 * run first. dismiss detaches the overlay, removes the markers and calls onExit.
 */
package cn.callalin.android.voyager.lib.business.nav.run.base.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavState
import cn.callalin.android.voyager.lib.business.route.chart.RouteChart
import cn.callalin.android.voyager.lib.business.route.chart.RouteChartController
import cn.callalin.android.voyager.lib.framework.model.VygGpsDetail
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

/**
 * 路况折线图(海拔图)的交互逻辑
 */
class NavChartController(
    private val viewGroup: ViewGroup,
    private val aMap: AMap,
    private val navData: NavState,
    private val onExit: () -> Unit
) {

    /**
     * Both markers are created on the first range selection and only moved after that, so each
     * controller has at most one start marker and one end marker.
     */
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    private var chartView: View? = null
    /**
     * Set by showChart. Calling refreshNavData before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chartUI: RouteChartController

    // 显示海拔图
    fun showChart() {
        chartView = LayoutInflater.from(viewGroup.context).inflate(R.layout.vyg__map_nav_chart_dialog, viewGroup, false)
        chartView!!.findViewById<ImageView>(R.id.exitIv).setOnClickListener{
            dismiss()
        }

        val routeChartLayout = chartView!!.findViewById<FrameLayout>(R.id.routeChartLayout)
        // drawRouteSegment treats the reported startIndex..endIndex as an inclusive range over the
        // point list handed to the listener.
        chartUI = RouteChartController(
            chartView = routeChartLayout,
            dataSource = RouteChart.ChartData(navData.route, navData.gpsList, true, false),
            rangeListener = object : RouteChart.ChartListener {
                override fun onRangeChanged(startIndex: Int, endIndex: Int, points: List<VygGpsDetail>) {
                    drawRouteSegment(startIndex, endIndex, points)
                }
            }
        )
        viewGroup.addView(chartView!!)
        chartUI.hideBottomLayout()
        chartUI.setUp()
    }

    // 根据当前位置与下一个路线点的距离更新图表控制状态
    fun refreshNavData(navData: NavState) {
        val loc = navData.location
        // This reads the navData argument, not the constructor's snapshot. nextPointIndex must be
        // a valid index into gpsList, or get throws.
        val np = navData.gpsList.get(navData.nextPointIndex)
        if (loc != null && np != null) {
            // calculateLineDistance returns metres, so the user counts as on route within 25 m of
            // the next route point.
            val onRoute = AMapUtils.calculateLineDistance(
                LatLng(loc.lat, loc.lng),
                LatLng(np.lat, np.lng)
            )<25

            // Progress is the share of points passed. For example, index 50 of 200 points gives
            // 0.25.
            chartUI.setChartControlState(
                onRoute,
                navData.nextPointIndex * 1.0f / navData.gpsList.size
            )
        } else{
            // Without a location or a next point, the chart shows off route at zero progress.
            chartUI.setChartControlState(false,0f)
        }
    }

    //显示路段的icon和路段数据
    private fun drawRouteSegment(startIndex: Int, endIndex: Int, data: List<VygGpsDetail>){
        placeMarkers(startIndex, endIndex)

        // Seeding max and min with the start altitude means a one-point range (start == end)
        // reports equal max and min.
        var maxAltitude = data.get(startIndex).alt
        var minAltitude = data.get(startIndex).alt

        data.forEachIndexed { index, gpsDetail ->
            if (startIndex<=index && endIndex>=index){
                if (maxAltitude < gpsDetail.alt){
                    maxAltitude = gpsDetail.alt
                }
                if(minAltitude > gpsDetail.alt){
                    minAltitude = gpsDetail.alt
                }
            }
        }

        // Segment values are end-minus-start differences of each point's distance and moveTime.
        val distance = data.get(endIndex).distance - data.get(startIndex).distance

        val time = data.get(endIndex).moveTime - data.get(startIndex).moveTime

        // A zero or negative duration gives speed 0 instead of dividing by it. Otherwise the 3.6
        // factor turns metres per second into km/h when distance is in metres and time in seconds:
        // 1000 over 200 gives 18.
        val speed = if (time <= 0){
            0f
        } else{
            1f * distance / time * 3.6f
        }
        chartUI.updateSelectInfo(true,distance,maxAltitude,minAltitude,speed,time)
    }

    // 设置起终点图标
    private fun placeMarkers(startIndex: Int, endIndex: Int) {
        if (startMarker == null) {
            val startMarkerOptions = MarkerOptions()
            // Marker positions come from the constructor's gpsList, converted by toMapLatLng. The
            // anchor is the icon's bottom centre, so the pin tip sits on the point.
            startMarkerOptions.position(navData.gpsList[startIndex].toLatLng().toMapLatLng())
            startMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__map_icon_anchor))
            startMarkerOptions.anchor(0.5f, 1f)
            startMarker = aMap.addMarker(startMarkerOptions)
        } else {
            startMarker!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__map_icon_anchor))
            startMarker!!.position = navData.gpsList[startIndex].toLatLng().toMapLatLng()
        }
        if (endMarker == null) {
            val endMarkerOptions = MarkerOptions()
            endMarkerOptions.position(navData.gpsList[endIndex].toLatLng().toMapLatLng())
            endMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__map_icon_anchor))
            endMarkerOptions.anchor(0.5f, 1f)
            endMarker = aMap.addMarker(endMarkerOptions)
        } else {
            endMarker!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__map_icon_anchor))
            endMarker!!.position = navData.gpsList[endIndex].toLatLng().toMapLatLng()
        }
    }

    fun dismiss() {
        // The overlay is removed only if showChart inflated it. Markers are removed from the map
        // before onExit runs.
        chartView?.run {
            viewGroup.removeView(chartView)
        }
        startMarker?.remove()
        endMarker?.remove()
        onExit.invoke()
    }
}
