/*
 * Lets the user outline a download area on an AMap map by tapping points in order, with a marker
 * for each point and a solid segment joining it to the point before. Every addition or removal
 * redraws the derived overlays in the same order: the dotted closing line from the first point to
 * the last, the filled polygon, and then the marker indices and the pulse on the newest marker. A
 * point whose new segment would cross an earlier one is refused with a toast, and isValidPolygon
 * checks the closing edge before the area is used. getBounds and toVygLatLngs hand the accepted
 * points to callers as a bounding box and a point list.
 */
package cn.callalin.android.voyager.lib.business.offline.config

import android.content.Context
import android.graphics.Color
import android.view.View
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.AnimationSet
import com.amap.api.maps.model.animation.ScaleAnimation

class OfflineAreaSelector(context: Context, mapView: MapView) {
    private val map: AMap = mapView.map
    /**
     * Points in tap order; each entry owns its marker and the segment from the previous point, so
     * removing an entry must remove both overlays.
     */
    private val points = ArrayList<PointData>()

    /**
     * Closing line and fill; each update removes the old overlay before drawing a new one, so at
     * most one of each is on the map.
     */
    private var selectionLine: Polyline? = null
    private var selectionArea: Polygon? = null

    private val markerIcon: BitmapDescriptor
    private val markerIconSmall: BitmapDescriptor

    init {
        // Both icons are built once from layouts; the pulse animation swaps between them on the
        // newest marker.
        markerIcon = BitmapDescriptorFactory.fromView(View.inflate(context, R.layout.vyg__offline_map_select_marker, null))
        markerIconSmall = BitmapDescriptorFactory.fromView(View.inflate(context, R.layout.vyg__offline_map_select_marker_small, null))
    }

    fun addPoint(latLng: LatLng) {
        if (!doesNotCross(latLng)) {
            ToastUtils.showToastWithInterval("KEY_TOAST_OFFLINE", 2000L, "线与线之间不能有交叉")
            return
        }

        // The first point has no segment; every later point gets a segment from the point before
        // it.
        if (points.isEmpty()) {
            points.add(PointData(latLng, addMarker(latLng), null))
        } else {
            val last = points.last()
            points.add(PointData(latLng, addMarker(latLng), addSegmentLine(last.latLng, latLng)))
        }

        // start and end points
        updateDottedLine()
        // select area
        updatePolygon()
        // refresh markers
        refreshMarkers()
    }

    fun removeLastPoint() {
        if (points.isNotEmpty()) {
            val last = points.last()
            // Only the newest entry is removed, together with its segment; below three points the
            // dotted line and polygon are removed and not redrawn.
            points.remove(last)

            last.marker.remove()
            last.polyline?.remove()

            updateDottedLine()
            updatePolygon()
            refreshMarkers()
        }
    }

    fun clear() {
        // Pops entries from the end, removing each marker and segment, then drops the closing line
        // and the polygon.
        while (points.isNotEmpty()) {
            val last = points.last()
            points.remove(last)

            last.marker.remove()
            last.polyline?.remove()
        }
        points.clear()
        selectionLine?.remove()
        selectionArea?.remove()
    }

    /**
     * Returns [min longitude, min latitude, max longitude, max latitude]. The min slots treat 0.0
     * as not yet set, and the max slots start at 0.0 and keep the largest value. For points (lng
     * 116.3, lat 39.9) and (116.5, 39.8) the result is [116.3, 39.8, 116.5, 39.9]. With no points,
     * all four stay 0.0.
     */
    fun getBounds(): DoubleArray {
        val bounds = DoubleArray(4)
        for (point in points) {
            val latLng = point.latLng

            if (bounds[0] == 0.0 || bounds[0] > latLng.longitude) bounds[0] = latLng.longitude
            if (bounds[1] == 0.0 || bounds[1] > latLng.latitude) bounds[1] = latLng.latitude
            if (bounds[2] < latLng.longitude) bounds[2] = latLng.longitude
            if (bounds[3] < latLng.latitude) bounds[3] = latLng.latitude
        }
        return bounds
    }

    fun toVygLatLngs(): List<VygLatLng> {
        val list = ArrayList<VygLatLng>()
        for (point in points) {
            list.add(VygLatLng(point.latLng.latitude, point.latLng.longitude))
        }
        return list
    }

    private fun doesNotCross(latLng: LatLng): Boolean {
        // With fewer than three points, the new segment can only meet the previous one, which
        // shares its endpoint, so nothing is tested. Otherwise, each segment i→i+1 with i < size-2
        // is tested against last→new. With 4 points, segments 0–1 and 1–2 are checked, and 2–3 is
        // skipped because it touches the last point.
        if (points.isNotEmpty() && points.size > 2) {
            val last = points.last()
            for ((index, point) in points.withIndex()) {
                if (index >= points.size - 2) break
                val next = points[index + 1]
                if (segmentsIntersect(point.latLng, next.latLng, last.latLng, latLng)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Needs at least three points. With more than three, the closing edge from first to last is
     * tested against each segment that shares neither of its endpoints. For 5 points the loop
     * checks 1–2 and 2–3, skipping 0–1 (touches the start) and 3–4 (touches the end). With exactly
     * three points every segment touches the closing edge, so no test runs.
     */
    fun isValidPolygon(): Boolean {
        if (points.isEmpty() || points.size < 3) {
            ToastUtils.showToastWithInterval("KEY_TOAST_OFFLINE", 2000L, "至少选择3个点")
            return false
        }

        if (points.isNotEmpty() && points.size > 3) {
            val start = points.first()
            val end = points.last()
            for ((index, point) in points.withIndex()) {
                if (index == 0) continue
                if (index >= points.size - 2) break
                val next = points[index + 1]
                if (segmentsIntersect(point.latLng, next.latLng, start.latLng, end.latLng)) {
                    ToastUtils.showToastWithInterval("KEY_TOAST_OFFLINE", 2000L, "线与线之间不能有交叉")
                    return false
                }
            }
        }
        return true
    }

    /**
     * The segments count as crossing when both endpoints of each get different deviationDirection
     * results relative to the other segment; longitude is passed first and latitude second.
     */
    private fun segmentsIntersect(p1: LatLng, p2: LatLng, p3: LatLng, p4: LatLng): Boolean {
        val d1 = NavRunChecker.deviationDirection(p1.longitude, p1.latitude, p3.longitude, p3.latitude, p4.longitude, p4.latitude)
        val d2 = NavRunChecker.deviationDirection(p2.longitude, p2.latitude, p3.longitude, p3.latitude, p4.longitude, p4.latitude)
        val d3 = NavRunChecker.deviationDirection(p3.longitude, p3.latitude, p1.longitude, p1.latitude, p2.longitude, p2.latitude)
        val d4 = NavRunChecker.deviationDirection(p4.longitude, p4.latitude, p1.longitude, p1.latitude, p2.longitude, p2.latitude)

        return d1 != d2 && d3 != d4
    }

    private fun addMarker(latLng: LatLng): Marker {
        val options = MarkerOptions()
        options.anchor(0.5f, 0.5f)
        options.position(latLng)
        options.icon(markerIcon)
        options.zIndex(2f)
        return map.addMarker(options)
    }

    private fun refreshMarkers() {
        if (points.isNotEmpty()) {
            // set index
            for ((i, point) in points.withIndex()) {
                // The stored indexes let the animation listeners tell whether this marker is still
                // the newest one.
                point.marker.`object` = i
            }
            // set last marker animation
            val lastMarker = points.last().marker

            // The shrink and grow sets start each other from their listeners, so the newest marker
            // keeps pulsing until the check in the shrink listener breaks the cycle; each start
            // also swaps the icon.
            val shrinkAnimationSet = AnimationSet(true)
            val shrinkAnimation = ScaleAnimation(1f, 0.5f, 1f, 0.5f)
            shrinkAnimation.setDuration(800)
            shrinkAnimationSet.addAnimation(shrinkAnimation)

            val growAnimationSet = AnimationSet(true)
            val growAnimation = ScaleAnimation(1f, 2f, 1f, 2f)
            growAnimation.setDuration(800)
            growAnimationSet.addAnimation(growAnimation)

            shrinkAnimationSet.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart() {
                    lastMarker.setIcon(markerIcon)
                    lastMarker.period = 1
                }

                override fun onAnimationEnd() {
                    // Once a newer point is added or this one is removed, this marker's stored
                    // index no longer equals size-1. The pulse then stops after a shrink, leaving
                    // the full-size icon.
                    if (lastMarker.`object` !is Int ||
                            lastMarker.`object` == points.size - 1) {
                        lastMarker.setAnimation(growAnimationSet)
                        lastMarker.startAnimation()
                    }
                }
            })

            growAnimationSet.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart() {
                    lastMarker.setIcon(markerIconSmall)
                    lastMarker.period = 1
                }

                override fun onAnimationEnd() {
                    lastMarker.setAnimation(shrinkAnimationSet)
                    lastMarker.startAnimation()
                }
            })
            lastMarker.setAnimation(shrinkAnimationSet)
            lastMarker.startAnimation()
        }
    }

    private fun addSegmentLine(start: LatLng, end: LatLng): Polyline {
        val options = MapHelper.createPolylineOptions(0, 1f, DisplayUtils.dpToPx(1f).toFloat())
        options.add(start)
        options.add(end)
        options.color(Color.parseColor("#04d57c"))
        // Segments are drawn above the markers and dotted line (z 2) and the fill (z 1).
        options.zIndex(3f)
        return map.addPolyline(options)
    }

    private fun updateDottedLine() {
        selectionLine?.remove()
        // Drawn only from three points on, when the outline can close into an area.
        if (points.size >= 3) {
            val start = points.first()
            val end = points.last()
            val options = MapHelper.createPolylineOptions(0, 1f, DisplayUtils.dpToPx(2f).toFloat())
            options.setDottedLine(true)
            options.add(start.latLng)
            options.add(end.latLng)
            options.color(Color.parseColor("#FFA700"))
            options.zIndex(2f)
            selectionLine = map.addPolyline(options)
        }
    }

    private fun updatePolygon() {
        selectionArea?.remove()

        if (points.size >= 3) {
            val options = PolygonOptions()
            // The fill lies below every other overlay and is drawn with no stroke.
            options.zIndex(1f)

            val latLngs = ArrayList<LatLng>(points.size)
            for (point in points) {
                latLngs.add(point.latLng)
            }
            options.addAll(latLngs)
            options.add(points.last().latLng)
            options.strokeWidth(0f)
            options.fillColor(Color.parseColor("#4DFFA700"))
            selectionArea = map.addPolygon(options)
        }
    }

    private data class PointData(val latLng: LatLng, val marker: Marker, val polyline: Polyline?)
}
