/*
 * Draws a measured path on an AMap map: each added point is stored in points, the segment to the
 * previous point is drawn as a green polyline, and a bubble marker at the newest point shows the
 * running total. addPoint, removeLastPoint and clear keep the map objects in step with points.
 * dotMarkers holds one dot per point, with the newest red and the earlier ones small, while
 * segments holds one polyline per consecutive pair. The two dot icons are built once in init from
 * inflated layouts and reused for the markers.
 */
package cn.callalin.android.voyager.lib.business.home.measure

import android.graphics.Color
import android.view.View
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.overlay.MapOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.OverlayId
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import kotlin.math.roundToInt

class MeasureDistanceOverlay(private var mapView: MapView) : MapOverlay {

    /**
     * Added positions in order; the polyline ends and the total distance are both taken from
     * consecutive entries.
     */
    private val points = mutableListOf<MeasurePoint>()

    private var startMarker: Marker? = null
    private var distanceMarker: Marker? = null
    /**
     * One dot per point, in point order; addPoint and removeLastPoint leave the last entry as the
     * red dot of the newest point.
     */
    private val dotMarkers: MutableList<Marker> = mutableListOf()

    /**
     * One polyline per pair of consecutive points, so once a point exists its size is one less
     * than points.
     */
    private var segments: MutableList<Polyline> = mutableListOf()
    private var currentSegment: Polyline? = null

    private var startLabel: DistanceMarkerView? = null
    private var distanceLabel: DistanceMarkerView? = null

    private var smallDotIcon: BitmapDescriptor // 小标记点
    private var redDotIcon: BitmapDescriptor // 红色标记点

    /**
     * Both icons are rendered from views once here, and the markers added later reuse these
     * descriptors.
     */
    init {
        smallDotIcon = BitmapDescriptorFactory.fromView(
            View.inflate(
                mapView.context,
                R.layout.vyg__offline_map_select_marker_small,
                null
            )
        )
        redDotIcon = BitmapDescriptorFactory.fromView(
            View.inflate(
                mapView.context,
                R.layout.vyg__offline_map_select_marker_red,
                null
            )
        )
    }

    override fun getOverlayId(): String {
        return OverlayId.MeasureDis.id
    }

    override fun show() {

    }

    override fun hide() {

    }

    fun getPointCount(): Int {
        return points.size
    }

    /**
     * Appends a point and redraws only what changed. The first point gets the start marker and a
     * red dot. Each later point replaces the distance bubble, draws the segment from the previous
     * point, swaps the previous red dot for a small one, and adds a red dot at the new point.
     * Example: with A placed, adding B leaves dots [small A, red B], one segment A–B and a bubble
     * at B showing the A–B distance.
     */
    fun addPoint(latLng: VygLatLng) {
        points.add(MeasurePoint(latLng))

        if (points.size == 1) { // 起点
            val iconPos = LatLng(
                points.first().latLng.lat,
                points.first().latLng.lng
            )

            startMarker = mapView.getMap().addMarker(
                MarkerOptions().also { markerOptions ->
                    markerOptions.position(iconPos)
                    markerOptions.icon(redDotIcon)
                }
            )

            // 标记点气泡
            startLabel = DistanceMarkerView(mapView.context, null)
            startMarker?.setIcon(BitmapDescriptorFactory.fromView(startLabel))
            // A y anchor of 1.2 puts the icon's bottom edge above the point, so the bubble sits
            // over the dot rather than on it.
            startMarker?.setAnchor(0.5f, 1.2f)


            val marker = mapView.getMap().addMarker(
                MarkerOptions().also { markerOptions ->
                    markerOptions.anchor(0.5f, 0.5f)
                    markerOptions.position(iconPos)
                    markerOptions.icon(redDotIcon)
                }
            )
            dotMarkers.add(marker)
        } else { // 测距中，有且仅有1个气泡
            // 距离标记点（气泡）
            if (distanceMarker != null) {
                // Only one bubble is kept, so the old one is removed before the new total is
                // drawn.
                distanceMarker!!.remove()
            }

            val gaodeMarkerOptions = MarkerOptions()
            val iconPos = LatLng(
                points.last().latLng.lat,
                points.last().latLng.lng
            )
            gaodeMarkerOptions.position(iconPos)
            distanceMarker = mapView.getMap().addMarker(gaodeMarkerOptions)

            distanceLabel = DistanceMarkerView(mapView.context, null)
            // The label shows the total over all segments, not just the new one.
            distanceLabel?.setDistance(formatTotalDistance())
            distanceMarker?.setIcon(BitmapDescriptorFactory.fromView(distanceLabel))
            distanceMarker?.setAnchor(0.5f, 1.2f)

            val minDistance = 1.0
            val polylineOptions = MapHelper.createPolylineOptions(
                0,
                minDistance.toFloat(), DisplayUtils.dpToPx(
                    1f
                ).toFloat()
            )
            polylineOptions.color(Color.parseColor("#2FC970"))
            polylineOptions.zIndex(3f)
            polylineOptions.add(
                LatLng(
                    points.last().latLng.lat,
                    points.last().latLng.lng
                )
            )
            // points holds at least two entries in this branch, so index size - 2 is the point
            // before the new one.
            val last2Pt = points.get(points.size - 2)
            polylineOptions.add(LatLng(last2Pt.latLng.lat, last2Pt.latLng.lng))
            currentSegment = mapView.getMap().addPolyline(polylineOptions)
            segments.add(currentSegment!!)

            // Removes the red dot of the previous point so it can be redrawn small below.
            if (0 < dotMarkers.size) {
                val marker = dotMarkers.removeAt(dotMarkers.size - 1)
                marker.remove()
            }

            // 位置点
            val marker = mapView.getMap().addMarker(
                MarkerOptions().also { markerOptions ->
                    markerOptions.anchor(0.5f, 0.5f)
                    markerOptions.position(
                        LatLng(last2Pt.latLng.lat, last2Pt.latLng.lng)
                    )
                    markerOptions.icon(smallDotIcon)
                }
            )
            dotMarkers.add(marker)

            //当前点
            val marker1 = mapView.getMap().addMarker(
                MarkerOptions().also { markerOptions ->
                    markerOptions.anchor(0.5f, 0.5f)
                    markerOptions.position(
                        LatLng(latLng.lat, latLng.lng)
                    )
                    markerOptions.icon(redDotIcon)
                }
            )
            dotMarkers.add(marker1)
        }
    }

    /**
     * Undoes the newest point and does nothing when there are no points. It drops the last dot and
     * the last segment. If points remain, it swaps the now-last dot for a red one, and it rebuilds
     * the bubble only when two or more points remain, since one point has no distance. Example:
     * from A, B, C it leaves dots [small A, red B], segment A–B and a bubble at B showing A–B.
     */
    fun removeLastPoint() {
        if (points.isNotEmpty()) {
            points.removeAt(points.size - 1)

            // marker
            if (0 < dotMarkers.size) {
                val marker = dotMarkers.removeAt(dotMarkers.size - 1)
                marker.remove()
            }

            if (0 < segments.size) {
                val segment = segments.removeAt(segments.size - 1)
                segment.remove()
            }

            // 需要重置最后一个点为红色
            if (points.size == 0) {
                // 没有点了
                startMarker?.remove()
            } else {
                // The dot now last was drawn small, so it is replaced with a red one at the new
                // last point.
                if (0 < dotMarkers.size) {
                    val marker = dotMarkers.removeAt(dotMarkers.size - 1)
                    marker.remove()
                }

                // 设置最后一个点为红色
                val dotMarker = mapView.getMap().addMarker(
                    MarkerOptions().also {
                        it.anchor(0.5f, 0.5f)
                        it.position(
                            LatLng(
                                points.last().latLng.lat,
                                points.last().latLng.lng
                            )
                        )
                        it.icon(redDotIcon)
                    }
                )
                dotMarkers.add(dotMarker)
            }

            // The old bubble is removed in every case, and with a single point left none is
            // redrawn.
            distanceMarker?.remove()

            if (points.size > 1) {
                val gaodeMarkerOptions = MarkerOptions()
                val iconPos = LatLng(
                    points.last().latLng.lat,
                    points.last().latLng.lng
                )
                gaodeMarkerOptions.position(iconPos)
                distanceMarker = mapView.getMap().addMarker(gaodeMarkerOptions)

                distanceLabel = DistanceMarkerView(mapView.context, null)
                distanceLabel?.setDistance(formatTotalDistance())
                distanceMarker?.setIcon(BitmapDescriptorFactory.fromView(distanceLabel))
                distanceMarker?.setAnchor(0.5f, 1.2f)
            }

            show()
        }
    }

    /**
     * Removes the markers and polylines and empties points, dotMarkers and segments, so the next
     * addPoint starts again as a first point.
     */
    fun clear() {
        points.clear()

        startMarker?.remove()
        distanceMarker?.remove()

        for (marker in dotMarkers) {
            marker.remove()
        }
        dotMarkers.clear()

        for (polyline in segments) {
            polyline.remove()
        }
        segments.clear()
    }

    /**
     * Sums the straight-line distance in metres between each pair of consecutive points, rounds it
     * to whole metres and hands it to FormatUtils with the m and km units. Example: segments of
     * 120.4 and 80.3 give 200.7, which is passed as 201.
     */
    private fun formatTotalDistance(): String {
        if (points.isEmpty()) {
            return "0米"
        }

        var total = 0.0
        for ((index, point) in points.withIndex()) {
            if (0 < index) {
                total += AMapUtils.calculateLineDistance(
                    LatLng(
                        points.get(index - 1).latLng.lat,
                        points.get(index - 1).latLng.lng
                    ),
                    LatLng(
                        point.latLng.lat,
                        point.latLng.lng
                    )
                )
            }
        }
        return FormatUtils.formatDistanceWithUnits(total.roundToInt(), "m", "km")
    }
}
