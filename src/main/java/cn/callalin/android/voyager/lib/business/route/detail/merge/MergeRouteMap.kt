/*
 * Draws several routes together on an AMap view for merging and builds one combined track from
 * them. Each route whose track loads gets a RouteOverlay in overlays. Start and end markers follow
 * the first and last entries of routeList, and lettered node markers label both ends of every
 * route. routeList is read afresh on each call, so later calls reflect its order and content at
 * that moment. totalPointCount sums the GPS points shown and decides in getTrackModel how strongly
 * the combined trace is smoothed.
 */
package cn.callalin.android.voyager.lib.business.route.detail.merge

import android.view.View

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlayOptions
import cn.callalin.android.voyager.lib.business.map.track.PathSmoother
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.toWgsVygLatLng
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

import java.util.concurrent.CopyOnWriteArrayList

class MergeRouteMap(private val mapController: AMapController, private val routeList: List<VygRoute>) {
    private val overlays = CopyOnWriteArrayList<RouteOverlay>()
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    private val nodeMarkers = CopyOnWriteArrayList<Marker>()
    private var renderConfig: PathSmoother? = null
    /**
     * Character code just before the next node label. It is reset to 64, so the first label is 65,
     * the letter A.
     */
    private var letterCode = 0
    /**
     * Point total across overlays, compared against 20000, 200000 and 500000 when the merged trace
     * is built.
     */
    private var totalPointCount = 0L

    /**
     * routeList must be non-empty, because updateEndpointMarkers calls first() and last() on it.
     * The steps run in this order since markers and bounds are read from the overlays that
     * addRouteOverlays creates.
     */
    fun refresh() {
        totalPointCount = 0
        addRouteOverlays(routeList)
        updateEndpointMarkers()
        resetNodeMarkers()
        zoomToBounds()
    }

    private fun addRouteOverlays(routes: List<VygRoute>) {
        for ((index, route) in routes.withIndex()) {
            // A route whose track does not load gets no overlay, so it also gets no markers and
            // uses no node letters.
            RouteUtils.loadTrack(route)?.also {
                totalPointCount += it.gpsPoints.size
                val overlay = RouteOverlay(
                    mapController,
                    RouteOverlayOptions(route, it)
                        .setFillColor(R.drawable.vyg__line_arrow_green)
                        .setStrokeColor(R.drawable.vyg__line_arrow_green_dot)
                        .setDynamic(false)
                        .setWidth(10f - index)
                        .setIconVisible(false)
                        .setVisible(false)
                        .setLabelVisible(false)
                )
                overlay.show()
                overlays.add(overlay)
            }
        }
    }

    /**
     * Old endpoint markers are removed first, so repeated calls do not stack copies on the map.
     */
    private fun updateEndpointMarkers() {
        startMarker?.remove()
        endMarker?.remove()

        for (overlay in overlays) {
            if (routeList.first() == overlay.params.route) {
                val marker = MarkerOptions()
                marker.position(overlay.trackModel?.firstPoint?.toWgsVygLatLng()?.toLatLng())
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__route_start_point))
                // AMap anchors are fractions of the icon size, so the start icon sits left of its
                // point and the end icon, anchored at 0, sits right of its point.
                marker.anchor(1f, 0.4f)
                startMarker = mapController.aMap.addMarker(marker)
            }
            if (routeList.last() == overlay.params.route) {
                val marker = MarkerOptions()
                marker.position(overlay.trackModel?.lastPoint?.toWgsVygLatLng()?.toLatLng())
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__route_end_point))
                marker.anchor(0f, 0.4f)
                endMarker = mapController.aMap.addMarker(marker)
            }
        }
    }

    private fun resetNodeMarkers() {
        // Labels are rebuilt for every route in routeList, so after a removal the remaining routes
        // are relettered from A in their current order.
        letterCode = 64
        for (marker in nodeMarkers) {
            marker.remove()
        }
        nodeMarkers.clear()
        addNodeMarkers(routeList.size)
    }

    private fun zoomToBounds() {
        val builder = LatLngBounds.Builder()
        for (overlay in overlays) {
            val bounds = overlay.bounds
            builder.include(bounds?.northeast)
            builder.include(bounds?.southwest)
        }
        mapController.aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
    }

    fun removeRoute(route: VygRoute) {
        for (overlay in overlays) {
            if (route == overlay.params.route) {
                overlay.hide()
                // overlays is a CopyOnWriteArrayList, whose iterator walks a snapshot, so removing
                // inside this loop does not throw ConcurrentModificationException.
                overlays.remove(overlay)
                // The removed track's points are subtracted so later smoothing thresholds count
                // only the routes still shown.
                totalPointCount -= if (overlay.trackModel != null && overlay.trackModel!!.gpsPoints != null)
                    overlay.trackModel!!.gpsPoints.size
                else
                    0
                break
            }
        }
        resetNodeMarkers()
        updateEndpointMarkers()
    }

    fun appendRoutes(routes: List<VygRoute>) {
        addRouteOverlays(routes)
        // addNodeMarkers labels only the last routes.size entries of routeList, so the new routes
        // must already be at its end. letterCode is not reset, so their letters follow on from the
        // existing ones.
        addNodeMarkers(routes.size)
        updateEndpointMarkers()
        zoomToBounds()
    }

    private fun addNodeMarkers(appendSize: Int) {
        // Example: with 5 routes in routeList and appendSize 2, this visits indices 3 and 4.
        for (index in routeList.size - appendSize until routeList.size) {
            for (overlay in overlays) {
                if (routeList[index] == overlay.params.route) {
                    val firstLetter: Int
                    val lastLetter: Int
                    // Each route uses two letters. From letterCode 64, a forward route gets A at
                    // its first point and B at its last, while a reversed route gets B first and A
                    // last.
                    if (routeList[index].reversed) {
                        firstLetter = letterCode + 2
                        lastLetter = letterCode + 1
                    } else {
                        firstLetter = letterCode + 1
                        lastLetter = letterCode + 2
                    }
                    letterCode += 2

                    // 第一个点位
                    val options = MarkerOptions()
                    options.position(overlay.trackModel?.firstPoint?.toWgsVygLatLng()?.toLatLng())
                    val firstView = View.inflate(mapController.mapView.context, R.layout.vyg__merge_route_node_marker, null)
                    firstView.findViewById<DigitFontTextView>(R.id.letterTv).text = firstLetter.toChar().toString()
                    options.icon(BitmapDescriptorFactory.fromView(firstView))
                    options.anchor(0.5f, 0.5f)
                    // The same MarkerOptions is reused for the end point. addMarker has already
                    // used the start settings, so the changes that follow only affect the second
                    // marker.
                    nodeMarkers.add(mapController.aMap.addMarker(options))

                    // 最后一个点位
                    options.position(overlay.trackModel?.lastPoint?.toWgsVygLatLng()?.toLatLng())
                    val lastView = View.inflate(mapController.mapView.context, R.layout.vyg__merge_route_node_marker, null)
                    lastView.findViewById<DigitFontTextView>(R.id.letterTv).text = lastLetter.toChar().toString()
                    options.icon(BitmapDescriptorFactory.fromView(lastView))
                    options.anchor(0.5f, 0.5f)
                    nodeMarkers.add(mapController.aMap.addMarker(options))
                    break
                }
            }
        }
    }

    fun reverseRoute(route: VygRoute) {
        for (overlay in overlays) {
            if (route == overlay.params.route) {
                // The overlay's points are reversed in place and the route's flag is flipped. Then
                // hide and show redraw the line in its new direction.
                overlay.trackModel?.reversePoints()
                route.reversed = !route.reversed
                overlay.hide()
                overlay.show()

                // 判断是否修改起点，更新起点标记
                val routeIndex = routeList.indexOf(route)
                if (routeIndex == 0) {
                    startMarker?.position = overlay.trackModel?.firstPoint?.toWgsVygLatLng()?.toLatLng()
                }
                // 判断是否修改终点，更新终点标记
                if (routeIndex == routeList.lastIndex) {
                    endMarker?.position = overlay.trackModel?.lastPoint?.toWgsVygLatLng()?.toLatLng()
                }
                break
            }
        }
    }

    /**
     * Moves the existing endpoint markers, without recreating them, to the start of whichever
     * route is now first in routeList and the end of whichever is now last.
     */
    fun updateMarkerPositions() {
        val firstRoute = routeList.first()
        for (overlay in overlays) {
            if (firstRoute == overlay.params.route) {
                startMarker?.position = overlay.trackModel?.firstPoint?.toWgsVygLatLng()?.toLatLng()
                break
            }
        }

        val lastRoute = routeList.last()
        for (overlay in overlays) {
            if (lastRoute == overlay.params.route) {
                endMarker?.position = overlay.trackModel?.lastPoint?.toWgsVygLatLng()?.toLatLng()
                break
            }
        }
    }

    fun getStartPosition() = startMarker?.position

    fun getEndPosition() = endMarker?.position

    /**
     * Joins the traces in routeList order, using for each route the first overlay with a non-empty
     * trace. The first trace item of each route is set to type 7 on the overlay's own model before
     * it is added.
     */
    fun getTrackModel(): TrackModel {
        // This must run first so filterTraceItems smooths with settings chosen for the current
        // point total.
        configureRenderer()
        val model = TrackModel()
        model.traceList = mutableListOf()
        for (route in routeList) {
            for (overlay in overlays) {
                if (overlay.params.route == route) {
                    if (CollectionUtils.isNotEmpty(overlay.trackModel?.traceList)) {
                        overlay.trackModel?.traceList?.first()?.type = 7
                        model.traceList!!.addAll(filterTraceItems(overlay.trackModel?.traceList!!))
                        break
                    }
                }
            }
        }
        return model
    }

    private fun configureRenderer() {
        renderConfig = PathSmoother()
        // Example: 150000 points gives tolerance 15, jitter 0.5 and min distance 60. More than
        // 500000 points gives 8, 0.8 and 150.
        when {
            totalPointCount < 200000 -> {
                renderConfig?.setDistanceTolerance(15f)
                renderConfig?.setJitterDistance(0.5f)
                renderConfig?.setMinDistance(60f)
            }
            // Example: 300000 points lands here, giving tolerance 10, jitter 0.7 and min distance
            // 100.
            totalPointCount < 500000 -> {
                renderConfig?.setDistanceTolerance(10f)
                renderConfig?.setJitterDistance(0.7f)
                renderConfig?.setMinDistance(100f)
            }
            else -> {
                renderConfig?.setDistanceTolerance(8f)
                renderConfig?.setJitterDistance(0.8f)
                renderConfig?.setMinDistance(150f)
            }
        }
    }

    private fun filterTraceItems(traceList: List<TrackModel.TrackItemModel>): List<TrackModel.TrackItemModel> {
        // Below 20000 points the traces pass through unchanged. Otherwise each item is copied and
        // its trace replaced by the smoothed one, and items whose smoothed trace is empty are left
        // out.
        return if (totalPointCount < 20000) traceList else traceList.mapNotNull {
            it.copy().apply {
                trace = renderConfig?.smooth(it.trace)
            }.takeIf { trace ->
                CollectionUtils.isNotEmpty(trace.trace)
            }
        }
    }
}
