/*
 * Draws a recorded route on an AMap map as polylines with start and end markers, and supplies the
 * route's node and media points to a ClusterManager through the MarkerQuery callbacks. show and
 * loadWithCallback move loading off the main thread, and doLoad then does the work in order: it
 * may merge trace segments (rebuildTrackModel), draws each segment and its connector while
 * extending one bounds builder, builds the marker item list, fits the camera and asks the cluster
 * manager to refresh. The cluster manager then calls getMarksInBounds and matches, and selectPoint
 * marks one item to show as a bubble. hide removes the markers, lines and listeners this overlay
 * added. The isLoading flag, checked under the object's monitor, keeps two loads from running at
 * once.
 */
package cn.callalin.android.voyager.lib.business.map.overlay

import android.content.Context
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.mark.MarkType
import cn.callalin.android.voyager.lib.business.map.mark.MarkerStatus
import cn.callalin.android.voyager.lib.business.map.mark.cluster.ClusterManager
import cn.callalin.android.voyager.lib.business.map.mark.cluster.MarkerItem
import cn.callalin.android.voyager.lib.business.map.mark.cluster.MarkerQuery
import cn.callalin.android.voyager.lib.business.map.mark.cluster.ParamsMarker
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.route.ColorGradient
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.toWgsVygLatLng
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 路线绘制图层
 */
class RouteOverlay : MarkerQuery<ParamsMarker>, MapOverlay, AMap.OnPolylineClickListener {

    private val aMap: AMap
    /**
     * Set by selectPoint to 1 + delta and used as the selected item's zIndex.
     */
    private var scale = 1.0f
    /**
     * When the route's gpsCount is at most this and the track has at most maxTracePoints segments,
     * the track model is drawn as given, with no merging.
     */
    private val maxGpsCount = 60000  //不需要合并轨迹段的最大GPS点数
    private val maxTracePoints = 25   //不需要合并的最大轨迹段数
    /**
     * Merge distance used when the later segment's type is 1, 2, 3, 5 or 7; farDistance is used
     * for every other type. Example: a type-1 segment starting 800 m after the current one ends is
     * merged (800 <= 1000), but at 1200 m the scan stops.
     */
    private val nearDistance = 1000  //需要抽稀的轨迹节点检测距离(m),并向前合并
    private val farDistance = 5000  //需要抽稀的轨迹节点检测距离(m),并向前合并

    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    /**
     * Built at the end of doLoad from every drawn point, and reused by onPolylineClick to fit the
     * route again.
     */
    private var cameraUpdate: CameraUpdate? = null
    private var selectedItem: ParamsMarker? = null
    private val context: Context
    /**
     * Reads and writes are synchronized, and doLoad also checks and sets it inside one
     * synchronized block, so only one load runs at a time.
     */
    @Volatile
    var isLoading: Boolean = false
        @Synchronized get
        @Synchronized set
    /**
     * Either the same object as params.trackModel or a merged copy, which is built once and kept
     * for later loads.
     */
    var trackModel: TrackModel? = null
        private set

    private var mapController: AMapController? = null
    private var markManager: ClusterManager<ParamsMarker>? = null
    /**
     * Every polyline this overlay adds, used to recognise its own clicks and to remove them in
     * hide.
     */
    private val polylines: CopyOnWriteArrayList<Polyline> = CopyOnWriteArrayList()

    /**
     * Every drawn trace point is included here; bounds and cameraUpdate are both built from it.
     */
    private val boundsBuilder: LatLngBounds.Builder = LatLngBounds.Builder()
    val bounds: LatLngBounds?
        get() = boundsBuilder.build()

    val builder: LatLngBounds.Builder?
        get() = boundsBuilder

    val params: RouteOverlayOptions

    /**
     * The setter schedules a cluster update so getMarksInBounds runs again with the new filter.
     */
    var showMediaPoints: Boolean = true
        set(value) {
            field = value
            markManager?.scheduleUpdate()
        }

    /**
     * Written by doLoad; read by getMarksInBounds and selectPoint, possibly from other threads,
     * hence the copy-on-write list.
     */
    private val markItems: CopyOnWriteArrayList<ParamsMarker> = CopyOnWriteArrayList()

    /**
     * Uses the local id when it is positive, otherwise the rid; for example localId 7 gives the
     * Route id followed by "-id-7".
     */
    override fun getOverlayId(): String =
        if (params.route.localId > 0) OverlayId.Route.id + "-id-" + params.route.localId else OverlayId.Route.id + "-rid-" + params.route.rid

    /**
     * Without a controller, mapController and markManager stay null, so no clustering or click
     * listeners are set up and show cannot create them.
     */
    constructor(aMap: AMap, context: Context, params: RouteOverlayOptions) {
        this.aMap = aMap
        this.context = context
        this.params = params
    }

    constructor(mapController: AMapController, params: RouteOverlayOptions) : this(mapController.amap, mapController
            .mapView.context, params) {
        this.mapController = mapController
        this.markManager = ClusterManager(mapController, this)
        bindClickListener()
    }

    /**
     * The polyline click listener is registered only when the options carry a route click
     * listener.
     */
    private fun bindClickListener() {
        if (params.routeClickListener != null) {
            mapController?.addPolylineClickListener(this)
        }
    }

    /**
     * Merges a long track into fewer segments so fewer polylines are drawn, by folding nearby
     * following segments into the earlier one.
     */
    private fun rebuildTrackModel() {
        if (params.route.gpsCount <= maxGpsCount
                && (params.trackModel?.traceList?.size ?: 0) <= maxTracePoints) {
            this.trackModel = params.trackModel
            return
        }

        // The copy gets new trace lists, so merging changes these lists and not the ones in
        // params.trackModel.
        if (this.trackModel == null) {
            this.trackModel = TrackModel()
            params.trackModel?.let { model ->
                this.trackModel?.extend = model.extend
                this.trackModel?.nodePoints = model.nodePoints
                this.trackModel?.traceList = ArrayList()
                model.traceList?.forEach {
                    val newItem = TrackModel.TrackItemModel()
                    newItem.trace = ArrayList()
                    if (CollectionUtils.isNotEmpty(it.trace)) {
                        newItem.trace!!.addAll(it.trace!!)
                    }
                    newItem.type = it.type
                    this.trackModel?.traceList!!.add(newItem)
                }
            }

            val traceList2 = this.trackModel?.traceList
            if (traceList2 != null) {
                // For each segment with a first point, the scan goes from the next segment up to
                // but not including the last. Each later segment whose first point is within the
                // threshold of the current segment's last point has its points appended and its
                // list cleared. The first segment that is too far ends the scan.
                traceList2.forEachIndexed { index, item ->
                    if (item.firstPoint != null) {
                        for (i in index + 1 until traceList2.lastIndex) {
                            val start = item.lastPoint?.toLatLng()
                            val end = traceList2[i].firstPoint?.toLatLng()
                            if (start != null && end != null) {
                                val distance = AMapUtils.calculateLineDistance(start, end)
                                val count = when (traceList2[i].type) {
                                    1, 2, 3, 5, 7 -> nearDistance
                                    else -> farDistance
                                }
                                if (distance <= count) {
                                    item.trace?.addAll(traceList2[i].trace!!)
                                    traceList2[i].trace?.clear()
                                } else {
                                    break
                                }
                            }

                        }
                    }
                }
                // Drops the segments emptied by merging.
                traceList2.removeAll { CollectionUtils.isEmpty(it.trace) }
            }
        }
    }

    /**
     * Creates the cluster manager again if hide destroyed it, then reloads.
     */
    override fun show() {
        mapController?.let { controller ->
            if (markManager == null) {
                markManager = ClusterManager(controller, this)
                bindClickListener()
            }
        }
        loadWithCallback(null)
    }

    /**
     * When called on the main thread the load runs through CallalinConfig.executeTask, otherwise
     * inline, so the callback runs on whichever thread did the load.
     */
    fun loadWithCallback(callback: (() -> Unit)?) {
        if (ToastUtils.isMainThread()) {
            CallalinConfig.executeTask {
                doLoad(callback)
            }
        } else {
            doLoad(callback)
        }
    }

    /**
     * Loads on the calling thread, with no callback.
     */
    fun loadNow() {
        doLoad(null)
    }

    private fun doLoad(callback: (() -> Unit)?) {
        // A call that arrives while a load is running returns at once, and its callback is never
        // invoked.
        synchronized(this) {
            if (isLoading) return

            isLoading = true
        }

        rebuildTrackModel()
        val trackModel = this.trackModel
        // When there are no GPS points the flag is cleared and the callback is not invoked.
        if (trackModel == null || CollectionUtils.isEmpty(trackModel.gpsPoints)) {
            isLoading = false
            return
        }
        val gpsPoints = trackModel.traceList
        val nodePoints = trackModel.nodePoints

        // The route's media point list itself, not a copy.
        val gpsPointsCopy = params.route.points
        markItems.clear()

        gpsPoints?.let {
            for (i in gpsPoints.indices) {
                val traceItem = gpsPoints[i]
                if (CollectionUtils.isEmpty(traceItem.trace))
                    continue

                // Connectors join the last point of the previous non-empty segment to this
                // segment's first point. Dynamic routes with a stroke color always get a solid
                // connector. Otherwise only segments whose type is not 1, 2, 3, 5 or 7 get one,
                // solid with the stroke color or else dotted.
                if (i > 0 && CollectionUtils.isNotEmpty(gpsPoints[i - 1].trace)) {
                    val start = gpsPoints[i - 1].trace!!.last().toWgsVygLatLng()
                    val end = traceItem.trace!!.first().toWgsVygLatLng()
                    if (params.strokeColor != null && params.isDynamic) {
                        polylines.add(aMap.addPolyline(MapHelper.createPolylineOptions(params.strokeColor!!, params.width)
                                .add(start.toLatLng())
                                .add(end.toLatLng())))
                    } else if (traceItem.type != 1 && traceItem.type != 2 && traceItem.type != 3 && traceItem.type != 5 && traceItem.type != 7) {
                        //其他类型的相邻轨迹段之间补充连接线
                        if (params.strokeColor != null) {
                            polylines.add(aMap.addPolyline(MapHelper.createPolylineOptions(params.strokeColor!!, params.width)
                                    .add(start.toLatLng())
                                    .add(end.toLatLng())))
                        } else {
                            addDottedLine(start, end)
                        }
                    }
                }
                // A fill color gives one solid line; without one, the line gets a per-point
                // altitude gradient.
                if (params.fillColor != null) {
                    val lineOptions = MapHelper.createPolylineOptions(params.fillColor!!, params.width)
                            .addAll(traceItem.trace!!.map { it.toWgsVygLatLng().toLatLng().also { latLng -> boundsBuilder.include(latLng) } })
                    polylines.add(aMap.addPolyline(lineOptions))
                } else {
                    addTracePolyline(traceItem.trace!!, boundsBuilder)
                }

                // The start marker goes on segment 0 and the end marker on the last segment, only
                // when that segment has points, because empty segments were skipped above.
                if (params.isLabelVisible) {
                    if (i == 0) {
                        val markerOptions = MarkerOptions()
                        markerOptions.position(traceItem.trace!!.first().toWgsVygLatLng().toLatLng())
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__route_start_point))
                        // Anchor x 1.0 puts the icon to the left of the start point, and anchor x
                        // 0 on the end marker puts its icon to the right.
                        markerOptions.anchor(1.0f, 0.4f)
                        markerOptions.zIndex(-1.0f)
                        startMarker = aMap.addMarker(markerOptions)
                        startMarker!!.isClickable = false
                    }

                    if (i == gpsPoints.lastIndex) {
                        val markerOptions = MarkerOptions()
                        markerOptions.position(traceItem.trace!!.last().toWgsVygLatLng().toLatLng())
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__route_end_point))
                        markerOptions.anchor(0f, 0.4f)
                        markerOptions.zIndex(-1.0f)
                        endMarker = aMap.addMarker(markerOptions)
                        endMarker!!.isClickable = false
                    }
                }
            }
        }

        // Each node takes the first remaining media point with the same coordinates. That media
        // point is removed from the working copy, so it pairs with at most one node and is not
        // added again by addMediaPoints.
        if (!CollectionUtils.isEmpty(nodePoints) && params.isSelected) {
            //可选择，那么合并节点和媒体点
            val gpsPointsCopy2: MutableList<VygPoint> = ArrayList()
            if (CollectionUtils.isNotEmpty(gpsPointsCopy)) {
                gpsPointsCopy2.addAll(gpsPointsCopy!!)
            }

            nodePoints!!.forEachIndexed { index, vygLatLng ->
                var vygPoint: VygPoint? = null
                var pointId = 0
                if (params.isVisible) {
                    for (i in 0 until gpsPointsCopy2.size) {
                        if (isSamePoint(gpsPointsCopy2[i], vygLatLng)) {
                            vygPoint = gpsPointsCopy2[i]
                            // indexOf matches by equality, so with equal duplicates in the route
                            // list this gives the first one's index.
                            pointId = gpsPointsCopy?.indexOf(vygPoint) ?: -1

                            gpsPointsCopy2.removeAt(i)
                            break
                        }
                    }
                }

                // Inner nodes always produce a marker numbered index + 1: a node marker, or the
                // paired media point's marker.
                if (index != 0 && index != nodePoints.size - 1) {
                    //区间点 一定是节点
                    if (vygPoint == null) {
                        //没有媒体点，显示节点
                        val markerParams = MapHelper.MarkerParams(vygLatLng.lat, vygLatLng.lng)
                                .setNumber((index + 1).toString())
                                .setAnchorY(0.5f)
                                .setStatus(MarkerStatus.PLANNED)
                        markItems.add(ParamsMarker(MarkType.ROUTE_NODE_POINT, markerParams, vygLatLng))
                    } else {
                        //有媒体点，显示媒体
                        val markerParams = MapHelper.toMarkerParams(vygPoint)
                        markerParams.setNumber((index + 1).toString())
                                .setStatus(MarkerStatus.PLANNED)
                                .setAnchorY(1f)
                        // Focused routes store the point index as payload, which selectPoint can
                        // find. Otherwise the VygPoint is stored, which matches uses to open its
                        // detail.
                        markItems.add(ParamsMarker(MarkType.ROUTE_MEDIA_POINT, markerParams, if (params.isFocused) pointId else vygPoint))
                    }
                } else {
                    //头或者尾
                    if (vygPoint != null) {
                        // Returns from this lambda call only, skipping this endpoint while the
                        // loop goes on.
                        if (!vygPoint.supportStyle()) return@forEachIndexed
                        val markerParams = MapHelper.toMarkerParams(vygPoint)
                        markItems.add(ParamsMarker(MarkType.ROUTE_MEDIA_POINT, markerParams, if (params.isFocused) pointId else vygPoint))
                    } else {
                        // An endpoint with no media point gets a node marker only when the route
                        // is highlighted.
                        if (params.isHighlighted) {
                            //没有媒体点，显示节点
                            val markerParams = MapHelper.MarkerParams(vygLatLng.lat, vygLatLng.lng)
                                    .setNumber((index + 1).toString())
                                    .setAnchorY(0.5f)
                                    .setStatus(MarkerStatus.PLANNED)
                            markItems.add(ParamsMarker(MarkType.ROUTE_NODE_POINT, markerParams, vygLatLng))
                        }
                    }
                }
            }

            if (params.isVisible) {
                addMediaPoints(gpsPointsCopy2)
            }

        } else {
            if (params.isVisible) {
                addMediaPoints(gpsPointsCopy)
            }
        }

        // The padding values are passed in AMap's order: left, right, top, bottom. The camera
        // moves only when isIconVisible is set; it animates over 1000 ms when isDashed and jumps
        // otherwise.
        cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(boundsBuilder.build(), params.padding.left, params.padding.right, params.padding.top, params.padding.bottom)
        if (params.isIconVisible) {
            if (params.isDashed) {
                aMap.animateCamera(cameraUpdate, 1000, null)
            } else {
                aMap.moveCamera(cameraUpdate)
            }
        }

        markManager?.scheduleUpdate()

        isLoading = false
        callback?.invoke()
    }

    /**
     * Adds a media marker for each point whose supportStyle() is true.
     */
    private fun addMediaPoints(gpsPointsCopy: List<VygPoint>?) {
        if (gpsPointsCopy == null)
            return

        for (i in 0 until gpsPointsCopy.size) {
            //媒体点
            if (gpsPointsCopy[i].supportStyle()) {
                val markerParams = MapHelper.toMarkerParams(gpsPointsCopy[i])
                // Looks the point up by identity in the route list, giving -1 if it is absent;
                // falls back to i only when the route list is null.
                val pointId = params.route.points?.indexOfFirst { it === gpsPointsCopy[i] } ?: i
                markItems.add(ParamsMarker(MarkType.ROUTE_MEDIA_POINT, markerParams, if (params.isFocused) pointId else gpsPointsCopy[i]))

            }
        }
    }

    /**
     * Builds one gradient polyline: colors holds one entry per point, taken from ColorGradient by
     * that point's altitude, in the same order as the points.
     */
    private fun addTracePolyline(trace: List<VygLatLng>, builder: LatLngBounds.Builder) {
        val lineOptions = MapHelper.createPolylineOptions(0, params.width, 6.0f)
        val colors = mutableListOf<Int>()
        val gradient = ColorGradient(trace.size)
        for (i in 0 until trace.size) {
            colors.add(gradient.getColor(trace[i].alt.toInt()))

            val item = trace[i].toWgsVygLatLng()
            lineOptions.add(item.toLatLng())
            builder.include(item.toLatLng())
        }
        lineOptions.useGradient(true).colorValues(colors)
        polylines.add(aMap.addPolyline(lineOptions))
    }

    /**
     * Dotted connector, colored by the start point's altitude.
     */
    private fun addDottedLine(start: VygLatLng, end: VygLatLng) {
        val newColor = ColorGradient().getColor(start.alt.toInt())
        val lineOptions = MapHelper.createPolylineOptions(0, params.width, 10.0f)
        lineOptions.isDottedLine = true
        lineOptions.add(start.toLatLng())
        lineOptions.add(end.toLatLng())
        lineOptions.color(newColor)
        polylines.add(aMap.addPolyline(lineOptions))
    }

    /**
     * Coordinates are compared after rounding to six decimals: 30.1234564 and 30.1234559 both
     * format as 30.123456 and count as the same point. Both sides use the same locale, so the
     * comparison stays consistent.
     */
    private fun isSamePoint(point: VygPoint, latLng: VygLatLng): Boolean {
        val approachLat = String.format("%.6f", point.lat) == String.format("%.6f", latLng.lat)
        val approachLng = String.format("%.6f", point.lng) == String.format("%.6f", latLng.lng)
        return approachLat && approachLng
    }

    /**
     * A non-negative id selects the item whose Int payload equals it; such payloads exist only on
     * focused routes. Selecting the current item again does nothing, and a negative id clears the
     * selection.
     */
    fun selectPoint(pointId: Int, delta: Float) {
        if (pointId >= 0) {
            //选择点
            val item = markItems.firstOrNull { it.payload is Int && it.payload == pointId } ?: return
            if (selectedItem != item) {
                clearSelection()

                // Example: delta 0.5 gives the selected item zIndex 1.5.
                scale = 1 + delta
                item.useBubble = true
                item.zIndex = scale
                // Removes the item's current marker from the cluster manager, and clearSelection
                // does the same for the old item.
                markManager?.removeMarker(item)
                selectedItem = item
            }
        } else {
            clearSelection()
        }
    }

    /**
     * Puts the previous item back to no bubble and zIndex -1.
     */
    private fun clearSelection() {
        selectedItem?.useBubble = false
        selectedItem?.zIndex = -1.0f
        markManager?.removeMarker(selectedItem)
        selectedItem = null
    }

    /**
     * Media items are inserted at the front, and only when showMediaPoints is set, while node
     * items are appended. Media A and B followed by node N give [B, A, N].
     */
    override fun getMarksInBounds(visibleBounds: LatLngBounds): List<ParamsMarker>? {
        val visibleList: MutableList<ParamsMarker> = ArrayList()
        for (item in markItems) {
            if (visibleBounds.contains(item.latLng)) {
                if (showMediaPoints && item.type === MarkType.ROUTE_MEDIA_POINT) {
                    visibleList.add(0, item)
                }
                if (item.type === MarkType.ROUTE_NODE_POINT) {
                    visibleList.add(item)
                }
            }
        }
        return visibleList
    }

    /**
     * An external marker click listener decides for every route marker. Without one, a media
     * marker with a VygPoint payload opens its detail, a media marker with an index payload still
     * consumes the click, and node markers return false.
     */
    override fun matches(markerItem: MarkerItem, marker: Marker): Boolean {
        if (markerItem is ParamsMarker) {
            if (params.markerClickListener != null) {
                return params.markerClickListener!!.onMarkerClick(marker)
            }

            if (markerItem.type === MarkType.ROUTE_MEDIA_POINT) {
                val payload = markerItem.payload
                if (payload is VygPoint) {
                    Navigator.openPointDetail(payload.pid, payload.localId)
                }
                return true
            }
        }
        return false
    }

    /**
     * Only this overlay's lines react: the camera fits the route again and each line's zIndex
     * grows by the controller's shared counter, which is incremented once per line. With two lines
     * and a count of 4, they gain 5 and 6.
     */
    override fun onPolylineClick(polyline: Polyline) {
        if (polylines.contains(polyline)) {
            aMap.moveCamera(cameraUpdate)
            for (line in polylines) {
                mapController?.let {
                    line.zIndex = line.zIndex + (++it.cameraMoveCount)
                }
            }
            params.routeClickListener?.invoke(params.route)
        }
    }

    /**
     * The bounds builder and the cached track model are kept, and show can build a new cluster
     * manager afterwards.
     */
    override fun hide() {
        markManager?.destroy()
        markManager = null

        mapController?.removeMarkerClickListener(params.markerClickListener)
        mapController?.removePolylineClickListener(this)

        startMarker?.remove()
        startMarker = null
        endMarker?.remove()
        endMarker = null

        for (item in polylines) {
            item.remove()
        }
        polylines.clear()
        markItems.clear()
    }
}
