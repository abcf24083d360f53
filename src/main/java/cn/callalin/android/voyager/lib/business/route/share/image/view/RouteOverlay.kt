/*
 * Draws a recorded track onto an AMap view for a share image and labels its start, end and
 * viewpoints so their titles avoid each other. show adds one polyline per trace plus bridging
 * lines and fits the camera to every point. 500 ms later it reads the projection to compute an
 * inset geographic box, places the two endpoint markers, adds place markers and lays a translucent
 * ground overlay over the visible region. The box in topLeft/bottomRight and the alignments in
 * startAlign/endAlign are shared state that the east/west and overlap checks read, so the order
 * inside that delayed step must stay. Overlap tests work in screen pixels, using label widths
 * capped at 80 dp.
 */
package cn.callalin.android.voyager.lib.business.route.share.image.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.dev.DevConfig
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.overlay.MapOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.OverlayId
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.business.route.share.image.RouteViewPoints
import cn.callalin.android.voyager.lib.business.route.share.image.ViewPoint
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.toWgsVygLatLng
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils.dpToPx

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.GroundOverlayOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

import kotlin.math.abs

class RouteOverlay(private val mapView: TextureMapView,
                   private val route: VygRoute?,
                   private val track: TrackModel?,
                   private val viewPoints: RouteViewPoints?,
                   private val startName: String,
                   private val endName: String,
                   rect: RectF?) : MapOverlay {

    /**
     * Geographic corners of the inset screen box set by updateBounds. They stay null until the
     * delayed part of show runs, and isEastOfCenter dereferences both with !!.
     */
    private var topLeft: LatLng? = null
    private var bottomRight: LatLng? = null

    // 标题位置：0 左，1 上，2 右，3 下
    private var startAlign = 0
    /**
     * Set by addEndpointMarkers and read by overlapsEndpoint, so place markers must be added after
     * the endpoints.
     */
    private var endAlign = 0

    /**
     * Map padding in dp as left, top, right, bottom; top is 108. show converts it with dpToPx
     * before fitting the camera.
     */
    private var mapRect = RectF(50f, 68f + 40f, 50f, 68f)

    private val map: AMap = mapView.map
    private val context: Context = mapView.context

    /**
     * Positions are filled in during the trace loop in show. After the icons are attached, the
     * side and overlap checks read them again.
     */
    private val startMarkerOptions = MarkerOptions()
    private val endMarkerOptions = MarkerOptions()

    /**
     * Place markers added so far. Each carries its name as the marker object, which overlapsMarker
     * casts back to String.
     */
    private val markers = ArrayList<Marker>()

    /**
     * Anti-aliased 12 sp text paint, used here only to measure label widths.
     */
    private val paint: Paint = Paint()

    init {
        // A rect passed in replaces the default padding, so it is also read as dp.
        if (rect != null) {
            mapRect = rect
        }
        with(paint) {
            isDither = true
            isAntiAlias = true
            textSize = DisplayUtils.spToPx(12f).toFloat()
        }
    }

    override fun hide() {
        // 不处理
    }

    /**
     * Draws nothing unless both route and track are present and the track has traces; route is
     * only checked for presence.
     */
    override fun show() {
        val route = route ?: return
        val track = track ?: return

        val builder = LatLngBounds.Builder()
        // A missing or empty trace list returns before anything is drawn or the camera moves.
        val traceList = track.traceList?.takeIf { it.isNotEmpty() } ?: return
        traceList.forEachIndexed { index, trackTransModel ->
            val trace = trackTransModel.trace!!
            // Every converted point goes into the bounds builder, so the camera fit covers all
            // trace points.
            val data = trace
                    .map { it.toWgsVygLatLng().toLatLng() }
                    .onEach { builder.include(it) }
            // A gap between consecutive traces is bridged with a separate line from the last
            // point of the nearest earlier non-empty trace to this trace's first point.
            if (index > 0 && CollectionUtils.isNotEmpty(data)) {
                val p1 = data.first()
                // Searches the earlier traces from the nearest one backwards, so empty traces in
                // between are skipped. For example, at index 3 with trace 2 empty, the bridge
                // starts at the last point of trace 1.
                val oldData = traceList.take(index).lastOrNull { !it.trace.isNullOrEmpty() }?.trace
                val p2 = oldData!!.last().toWgsVygLatLng().toLatLng()
                map.addPolyline(MapHelper.createPolylineOptions(R.drawable.vyg__line_arrow_green1, 5f, 12f)
                        .add(p2)
                        .add(p1))
            }
            map.addPolyline(MapHelper.createPolylineOptions(R.drawable.vyg__line_arrow_green1, 5f, 12f)
                    .addAll(data))
            // The start marker sits on the first point of trace 0 and the end marker on the last
            // point of the final trace.
            if (index == 0) {
                startMarkerOptions.position(data.first())
            }
            if (index == traceList.size - 1) {
                endMarkerOptions.position(data.last())
            }
        }

        // AMap's bounds-rect update takes padding as left, right, top, bottom, which is why right
        // is passed before top.
        map.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                dpToPx(mapRect.left),
                dpToPx(mapRect.right),
                dpToPx(mapRect.top),
                dpToPx(mapRect.bottom)))

        // Every step that reads map.projection runs 500 ms after the camera move, in this order:
        // the bounds first, then the endpoints, then the place markers. Each later step reads
        // state that the earlier one set.
        ToastUtils.postDelayed(Runnable {
            updateBounds()
            addEndpointMarkers()
            // Route places are added before point places, so when the filter is on and two
            // overlap, the one added earlier is kept.
            viewPoints?.routePlaces?.forEach { addPlaceMarker(it) }
            viewPoints?.pointPlaces?.forEach { addPlaceMarker(it) }
            // The 1 x 1 px translucent black view becomes a bitmap that the ground overlay
            // stretches across the whole visible region, tinting the map area.
            val view = View(context)
            view.layoutParams = FrameLayout.LayoutParams(1, 1)
            view.setBackgroundColor(Color.parseColor("#66000000"))

            val groundOverlayOptions = GroundOverlayOptions()
            groundOverlayOptions.image(BitmapDescriptorFactory.fromView(view))
            groundOverlayOptions.positionFromBounds(map.projection.visibleRegion.latLngBounds)
            groundOverlayOptions.zIndex(1f)
            map.addGroundOverlay(groundOverlayOptions)
        }, 500L)
    }

    /**
     * Works in screen pixels. Start and end need special placement only when their y values are
     * within 29 dp of each other; otherwise each title goes on the side facing the centre.
     */
    private fun addEndpointMarkers() {
        // 判断起终点 Marker 是否重叠
        val p1 = map.projection.toScreenLocation(startMarkerOptions.position)
        val p2 = map.projection.toScreenLocation(endMarkerOptions.position)

        val dx = abs(p1.x - p2.x)
        val dy = abs(p1.y - p2.y)

        val isEastStart = isEastOfCenter(startMarkerOptions)
        val isEastEnd = isEastOfCenter(endMarkerOptions)

        // Example at 3x density: dy is 60 px, which is under 87 px. Both points are east and start
        // is right of end with a 120 px label, so the needed gap is 66 + 120 = 186 px. A dx of 150
        // therefore stacks the titles vertically.
        if (dy < dpToPx(29f)) {
            var markerWidth = dpToPx(22f).toFloat()
            // On opposite sides the two labels face each other, so both widths count. On the same
            // side only the label lying between the two icons counts.
            val textWidth = if (isEastStart xor isEastEnd) {
                // start 和 end 不在同一侧
                measureLabel(paint, startName) + measureLabel(paint, endName)
            } else if (isEastStart) { // 在中心点以东
                if (p1.x - p2.x > 0) {
                    measureLabel(paint, startName)
                } else {
                    measureLabel(paint, endName)
                }
            } else { // 在中心点以西
                if (p1.x - p2.x > 0) {
                    measureLabel(paint, endName)
                } else {
                    measureLabel(paint, startName)
                }
            }
            if (dx < markerWidth + textWidth) {
                // 上下排列
                if (p1.y < p2.y) {
                    startAlign = 1
                    endAlign = 3
                } else {
                    startAlign = 3
                    endAlign = 1
                }
            } else {
                // 在中心点以东的标题放左侧，以西的放右侧
                startAlign = if (isEastStart) 0 else 2
                endAlign = if (isEastEnd) 0 else 2
            }
        } else {
            // 在中心点以东的标题放左侧，以西的放右侧
            startAlign = if (isEastStart) 0 else 2
            endAlign = if (isEastEnd) 0 else 2
        }

        val startView = RouteEndMarkerView(context)
        val endView = RouteEndMarkerView(context)

        // fromView renders the view as it is at that moment, so setMarker must run before the icon
        // is built.
        startView.setMarker(R.drawable.vyg__route_image_share_start, startName, startAlign)
        startMarkerOptions
                .icon(BitmapDescriptorFactory.fromView(startView))
                .zIndex(1f)
                .anchor(0.5f, 0.74626863f)
        map.addMarker(startMarkerOptions)

        endView.setMarker(R.drawable.vyg__route_image_share_end, endName, endAlign)
        endMarkerOptions
                .icon(BitmapDescriptorFactory.fromView(endView))
                .zIndex(1f)
                .anchor(0.5f, 0.74626863f)
        map.addMarker(endMarkerOptions)
    }

    /**
     * Converts the viewpoint with CoordinateTransform.toGcj02 and drops it when it lies outside
     * the inset box. With DevConfig.imageShareFilter on, it is also dropped when its label would
     * overlap either endpoint or any earlier place marker.
     */
    private fun addPlaceMarker(viewPoint: ViewPoint) {
        val latLng = CoordinateTransform.toGcj02(viewPoint.lng, viewPoint.lat).toLatLng()
        if (!isInBounds(latLng)) return
        val markerOptions = MarkerOptions()
        markerOptions.position(latLng)
        val isEast = isEastOfCenter(markerOptions)
        if (DevConfig.imageShareFilter) {
            if (overlapsEndpoint(startMarkerOptions, startAlign, startName, viewPoint.name, markerOptions, isEast)) return
            if (overlapsEndpoint(endMarkerOptions, endAlign, endName, viewPoint.name, markerOptions, isEast)) return
            // The return inside this inline forEach leaves addPlaceMarker itself, so one overlap
            // is enough to skip the place.
            markers.forEach {
                if (overlapsMarker(it, markerOptions, viewPoint.name)) return
            }
        }
        // The anchor fraction sets where the position falls across the icon's width. 46/52 puts it
        // near the right edge, so an east icon extends toward the centre; 6/52 puts it near the
        // left edge for a west one.
        if (isEast) {
            // 在中心点以东
            markerOptions.anchor(46f / 52f, 0.5f)
        } else {
            // 在中心点以西
            markerOptions.anchor(6f / 52f, 0.5f)
        }
        val view = TextMarkerView(context)
        view.bindData(R.drawable.vyg__shape_o_ccffffff_s16_15ffffff, viewPoint.name, isEast)
        markerOptions.icon(BitmapDescriptorFactory.fromView(view))
        val marker = map.addMarker(markerOptions)
        marker.setObject(viewPoint.name)
        markers.add(marker)
    }

    /**
     * dx and dy are signed (target minus base) in screen pixels. Each case first rejects targets
     * outside a vertical window around the endpoint, then compares abs(dx) with the endpoint's
     * half width plus the place label's width.
     */
    private fun overlapsEndpoint(baseOptions: MarkerOptions, baseAlign: Int, baseName: String, placeName: String, target: MarkerOptions, isEastOfCenter: Boolean): Boolean {
        val basePosition = map.projection.toScreenLocation(baseOptions.position)
        val targetPosition = map.projection.toScreenLocation(target.position)
        val dx = targetPosition.x - basePosition.x
        val dy = targetPosition.y - basePosition.y
        when (baseAlign) {
            1 -> { // 上
                // With the title on top, the window runs from 58 dp above to 4 dp below the
                // endpoint. Between 17 dp above and 4 dp below, only the 19 dp icon half width
                // counts; higher up, half the title width plus 8 dp counts. Example at 3x density:
                // a 60 px base label gives 24 + 30 = 54 px. An east place at dx 100 with a 90 px
                // label overlaps, since 100 < 144.
                if (dy > dpToPx(4f) || dy < -dpToPx(40f + 11f + 7f)) {
                    return false
                }
                val markerRadius = if (dy <= dpToPx(4f) && dy >= -dpToPx(17f)) {
                    dpToPx(19f)
                } else {
                    (dpToPx(8f) + measureLabel(paint, baseName) / 2).toInt()
                }
                // A place whose label points away from the endpoint cannot reach it beyond the
                // radius. A west place to the right, or an east place to the left, is ruled out;
                // for example, an east place at dx -100 with a 54 px radius.
                if ((dx > markerRadius && !isEastOfCenter) || (dx < -markerRadius && isEastOfCenter)) {
                    return false
                }
                val placeTextWidth = measureLabel(paint, placeName)
                return abs(dx) < markerRadius + placeTextWidth
            }
            3 -> { // 下
                // With the title at the bottom, the window runs from 33 dp above to 25 dp below.
                // The icon band is 8 to 33 dp above; elsewhere half the title width plus 8 dp is
                // used.
                if (dy > dpToPx(25f) || dy < -dpToPx(40f - 7f)) {
                    return false
                }
                val markerRadius = if (dy <= -dpToPx(8f) && dy >= -dpToPx(33f)) {
                    dpToPx(19f)
                } else {
                    (dpToPx(8f) + measureLabel(paint, baseName) / 2).toInt()
                }
                if ((dx > markerRadius && !isEastOfCenter) || (dx < -markerRadius && isEastOfCenter)) {
                    return false
                }
                val placeTextWidth = measureLabel(paint, placeName)
                return abs(dx) < markerRadius + placeTextWidth
            }
            else -> { // 左、右
                // With the title on the left or right, the window runs from 33 dp above to 4 dp
                // below. The icon width is a fixed 23 dp, and label widths are chosen by side as
                // in addEndpointMarkers.
                if (dy < -dpToPx(33f) || dy > dpToPx(4f)) {
                    return false
                }
                val isEastBase = isEastOfCenter(baseOptions)
                val markerRadius = dpToPx(23f).toFloat()
                val baseTextWidth = if (isEastBase xor isEastOfCenter) {
                    measureLabel(paint, baseName) + measureLabel(paint, placeName)
                } else if (isEastBase) {
                    if (dx > 0) {
                        measureLabel(paint, placeName)
                    } else {
                        measureLabel(paint, baseName)
                    }
                } else {
                    if (dx > 0) {
                        measureLabel(paint, baseName)
                    } else {
                        measureLabel(paint, placeName)
                    }
                }

                return abs(dx) < markerRadius + baseTextWidth
            }
        }
    }

    /**
     * Only places within 10 dp vertically of an existing place marker can collide. In that case dx
     * must be less than 24 dp plus the widths of the labels lying between the two icons.
     */
    private fun overlapsMarker(baseMarker: Marker, target: MarkerOptions, placeName: String): Boolean {
        val basePosition = map.projection.toScreenLocation(baseMarker.position)
        val targetPosition = map.projection.toScreenLocation(target.position)
        val dx = abs(basePosition.x - targetPosition.x)
        val dy = abs(basePosition.y - targetPosition.y)
        val baseMarkerOptions = baseMarker.options
        val isEastBase = isEastOfCenter(baseMarkerOptions)
        val isEastOfCenter = isEastOfCenter(target)
        val baseText = baseMarker.`object` as String
        if (dy < dpToPx(10f)) { // y 坐标相差不大
            val markerRadius = dpToPx(24f).toFloat()
            val baseTextWidth = if (isEastBase xor isEastOfCenter) {
                // 两点不在同一侧
                measureLabel(paint, baseText) + measureLabel(paint, placeName)
            } else if (isEastBase) { // 在中心点以东
                if (basePosition.x - targetPosition.x > 0) {
                    measureLabel(paint, baseText)
                } else {
                    measureLabel(paint, placeName)
                }
            } else { // 在中心点以西
                if (basePosition.x - targetPosition.x > 0) {
                    measureLabel(paint, placeName)
                } else {
                    measureLabel(paint, baseText)
                }
            }
            return dx < markerRadius + baseTextWidth
        } else {
            return false
        }
    }

    /**
     * Shrinks the map view's rectangle by 20 dp at each side, 72 dp at the top and 64 dp at the
     * bottom, then converts its corners to coordinates. It uses mapView.left and mapView.top,
     * which are measured relative to the parent.
     */
    private fun updateBounds() {
        val left = mapView.left + dpToPx(20f)
        val top = mapView.top + dpToPx(72f)
        val right = mapView.right - dpToPx(20f)
        val bottom = mapView.bottom - dpToPx(64f)
        topLeft = map.projection.fromScreenLocation(Point(left, top))
        bottomRight = map.projection.fromScreenLocation(Point(right, bottom))
    }

    private fun isEastOfCenter(markerOptions: MarkerOptions) : Boolean {
        // East is judged against the midpoint of the box's longitudes. For example, 116.0 and
        // 116.4 give 116.2, so a marker at 116.3 is east.
        return markerOptions.position.longitude > (topLeft!!.longitude + bottomRight!!.longitude) / 2
    }

    private fun isInBounds(latLng: LatLng): Boolean {
        // Before updateBounds runs, every point counts as outside. The test treats topLeft as the
        // north-west corner and includes all four edges.
        val topLeft = topLeft ?: return false
        val bottomRight = bottomRight ?: return false
        return (latLng.latitude <= topLeft.latitude && latLng.latitude >= bottomRight.latitude)
                && (latLng.longitude >= topLeft.longitude && latLng.longitude <= bottomRight.longitude)
    }

    /**
     * Caps a label's width at 80 dp, so a long name never counts wider than that in any overlap
     * test.
     */
    private fun measureLabel(paint: Paint, text: String): Float {
        val maxLength = dpToPx(80f).toFloat()
        return minOf(paint.measureText(text), maxLength)
    }

    override fun getOverlayId(): String {
        return OverlayId.Default.id
    }
}
