/*
 * Draws a shared route on an AMap: plain polylines, a route with start and end pins and text
 * labels, and an altitude-coloured gradient line, and it moves the camera to them. Every polyline
 * goes either into the polylines list or into routeLine, and hide removes both along with the
 * start and end pins. The start and end label markers are created once and afterwards only shown
 * or hidden through alpha, so hide, showStartInfo and redrawRoute toggle them without removing
 * them.
 */
package cn.callalin.android.voyager.lib.business.route.share.trace.overlay

import android.os.Handler

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.overlay.MapOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.OverlayId
import cn.callalin.android.voyager.lib.business.map.track.PathSmoother
import cn.callalin.android.voyager.lib.business.route.share.image.view.TextMarkerView
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.route.ColorGradient
import cn.callalin.android.voyager.lib.framework.route.toWgsVygLatLng
import cn.callalin.android.voyager.lib.util.DisplayUtils

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions

class RouteTraceOverlay(mapController: AMapController,
                        private val handler: Handler) : MapOverlay {

    /**
     * Pins created by drawRoute or addStartMarker; each call replaces the reference, so hide
     * removes only the latest pin.
     */
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    private var routeLine: Polyline? = null

    /**
     * Label markers built lazily on the first drawRoute and kept for the overlay's lifetime;
     * visibility is handled by alpha alone.
     */
    private var startInfoMarker: Marker? = null
    private var endInfoMarker: Marker? = null
    private val polylines = ArrayList<Polyline>()

    private val aMap = mapController.aMap
    private val context = mapController.mapView.context

    fun addStartMarker(startLatLng: LatLng) {
        val startMarkerOption = MarkerOptions().apply {
            position(startLatLng)
            icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__route_image_share_start))
            anchor(0.5f, 1f)
            // A negative z-index keeps this pin beneath the other overlays.
            zIndex(-1f)
        }
        startMarker = aMap.addMarker(startMarkerOption)
    }

    fun animateToPosition(target: LatLng, duration: Long, callback: AMap.CancelableCallback? = null) {
        // Keeps the current zoom, tilt and bearing so that only the map centre moves.
        val tilt = aMap.cameraPosition.tilt
        val bearing = aMap.cameraPosition.bearing
        val newPos = CameraPosition.builder().target(target).zoom(aMap.cameraPosition.zoom).tilt(tilt).bearing(bearing).build()
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPos), duration, callback)
    }

    fun drawPolyline(gpsList: List<VygLatLng>) {
        if (!CollectionUtils.isEmpty(gpsList)) {
            val routeBounds = ArrayList<LatLng>()
            val boundsBuilder = LatLngBounds.Builder()
            gpsList.forEachIndexed { _, gps ->
                val latLng = LatLng(gps.lat, gps.lng)
                routeBounds.add(latLng)
                boundsBuilder.include(latLng)
            }

            // 绘制线路
            val polyline = aMap.addPolyline(MapHelper.createPolylineOptions(R.drawable.vyg__line_arrow_green1, 5f, 12f).addAll(routeBounds))
            // Tracked in polylines so that hide removes it.
            polylines.add(polyline)
        }
    }

    fun drawRoute(gpsList: List<VygLatLng>,
                  startEndInfo: Pair<String?, String?>?,
                  isAnim: Boolean = false,
                  cancelableCallback: AMap.CancelableCallback? = null) {
        if (!CollectionUtils.isEmpty(gpsList)) {
            val routeBounds = ArrayList<LatLng>()
            val boundsBuilder = LatLngBounds.Builder()
            // With a single point, index 0 is also the last index, so the start and end pins land
            // on the same spot.
            gpsList.forEachIndexed { index, gps ->
                val latLng = LatLng(gps.lat, gps.lng)

                // 绘制起点标记
                if (index == 0) {
                    val startMarkerOption = MarkerOptions().apply {
                        position(latLng)
                        icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__route_image_share_start))
                        anchor(0.5f, 1f)
                    }
                    startMarker = aMap.addMarker(startMarkerOption)

                    // The label reuses the start pin's options with a new icon and a 0.1
                    // horizontal anchor, so most of the label sits to the right of the point; it
                    // starts invisible.
                    if (startInfoMarker == null) {
                        val myNavStartView = TextMarkerView(context)
                        myNavStartView.bindData(R.drawable.vyg__route_image_share_start, startEndInfo?.first, false, DisplayUtils.dpToPx(8f))
                        startMarkerOption.icon(BitmapDescriptorFactory.fromView(myNavStartView))
                        startMarkerOption.anchor(0.1f, 1f)
                        startInfoMarker = aMap.addMarker(startMarkerOption)
                        startInfoMarker?.setAlpha(0f)
                    } else {
                        startInfoMarker?.setAlpha(0f)
                    }
                }

                // 绘制终点标记
                if (index == gpsList.size - 1) {
                    val endMarkerOption = MarkerOptions().apply {
                        position(latLng)
                        icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__route_image_share_end))
                        anchor(0.5f, 1f)
                    }
                    endMarker = aMap.addMarker(endMarkerOption)

                    // The end label is only created when missing and starts hidden; redrawRoute
                    // reveals it afterwards.
                    if (endInfoMarker == null) {
                        val myNavEndView = TextMarkerView(context)
                        myNavEndView.bindData(R.drawable.vyg__route_image_share_end, startEndInfo?.second, false, DisplayUtils.dpToPx(8f))
                        endMarkerOption.icon(BitmapDescriptorFactory.fromView(myNavEndView))
                        endMarkerOption.anchor(0.1f, 1f)
                        endInfoMarker = aMap.addMarker(endMarkerOption)
                        endInfoMarker?.setAlpha(0f)
                    }
                }

                routeBounds.add(latLng)
                boundsBuilder.include(latLng)
            }

            // 绘制线路
            routeLine = aMap.addPolyline(MapHelper.createPolylineOptions(R.drawable.vyg__line_arrow_green1, 5f, 12f).addAll(routeBounds))

            if (isAnim) {
                // Fits every point with 150 px of padding, either animating over one second and
                // reporting to the callback or jumping straight there.
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 150), 1000, cancelableCallback)
            } else {
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 150))
            }
        }
    }

    fun redrawRoute(gpsList: List<VygLatLng>,
                    startEndInfo: Pair<String?, String?>?,
                    isAnim: Boolean = false,
                    cancelableCallback: AMap.CancelableCallback? = null) {
        // Clears the previous lines and pins first so the redraw does not stack on top of them.
        hide()
        drawRoute(gpsList, startEndInfo, isAnim, cancelableCallback)
        endInfoMarker?.setAlpha(1f)
    }

    fun drawGradientRoute(originList: List<VygLatLng>) {
        val polylineOptions: PolylineOptions =
                MapHelper.createPolylineOptions(0, 5f, 6f)
        val boundsBuilder = LatLngBounds.Builder()

        val colorList = ArrayList<Int>()
        val list: List<VygLatLng>
        // 轨迹点数超过5万时，轨迹数据抽稀
        list = if (originList.size > 50000) {
            val pathSmoother = PathSmoother()
            pathSmoother.setIterations(4)
            pathSmoother.smooth(originList)
        } else {
            originList
        }
        val colorGradient = ColorGradient(list.size)
        for (gpsPoint in list) {
            // One colour per point, in the same order as the points, so the gradient follows
            // altitude along the line.
            colorList.add(colorGradient.getColor(gpsPoint.alt.toInt()))
            // Each point goes through toWgsVygLatLng before becoming an AMap LatLng.
            val latLng = gpsPoint.toWgsVygLatLng().toLatLng()
            polylineOptions.add(latLng)
            boundsBuilder.include(latLng)
        }
        polylineOptions.useGradient(true)
        polylineOptions.colorValues(colorList)
        aMap.addPolyline(polylineOptions).run {
            polylines.add(this)
        }
    }

    fun showStartInfo() {
        // Removes all lines and pins and hides the end label, leaving the start label as the only
        // visible item.
        hide()
        startInfoMarker?.setAlpha(1f)
    }

    fun hideEndInfo() {
        endInfoMarker?.setAlpha(0f)
    }

    fun removeMarkers() {
        // Only the start and end pins are removed; the start label keeps its alpha.
        startMarker?.remove()
        endMarker?.remove()
        hideEndInfo()
    }

    override fun show() {

    }

    override fun hide() {
        // Removes plain and gradient lines, then clears the list so a later hide does not remove
        // them again.
        polylines.forEach { polyline ->
            polyline.remove()
        }
        polylines.clear()
        // The labels stay on the map while invisible, so a later drawRoute can reuse them.
        hideEndInfo()
        startMarker?.remove()
        endMarker?.remove()
        routeLine?.remove()
    }

    override fun getOverlayId() = OverlayId.Nav.id

}
