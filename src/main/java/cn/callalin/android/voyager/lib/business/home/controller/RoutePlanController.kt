/*
 * Builds a planned route on the map one segment at a time. Each new point either starts a
 * driving-route request, whose answer arrives in onRouteParsed, or is joined to the previous point
 * by a straight line when there is no network or no usable result. Every segment is keyed by its
 * main Polyline in three maps (connector lines, voice points, stats), alongside the base class's
 * polylines and distances stacks, so undoLastPoint and release must clear all of them together.
 * startPoint and endPoint keep the last requested pair, which lets the two choice buttons undo the
 * newest segment and rebuild it the other way. onRouteSaved turns the maps into a voice-point JSON
 * file, duration and speed figures, and a track file.
 */
package cn.callalin.android.voyager.lib.business.home.controller

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.home.HomePresenter
import cn.callalin.android.voyager.lib.business.home.listener.MapToolsType
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.framework.location.greatCircleDistance
import cn.callalin.android.voyager.lib.framework.model.VoicePointsJson
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.model.VygVoicePoint
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs
import cn.callalin.android.voyager.lib.framework.route.saveTrackFile
import cn.callalin.android.voyager.lib.framework.route.toGpsLatLng
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.framework.route.toVygLatLng
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.alibaba.fastjson.JSONObject
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polyline
import java.io.File

/**
 * 规划路线
 */
class RoutePlanController(
        mapViewHolder: HomePresenter.HomeViews,
        mapController: AMapController,
        onExit: () -> Unit
) : BaseToolController(mapViewHolder, mapController, MapToolsType.PLAN, onExit), RouteSearchHelper.RouteResultListener {

    /**
     * 路线规划器
     */
    private val planner = RouteSearchHelper(CallalinConfig.getContext(), this)

    /**
     * 途经点存储
     */
    private val voicePointMap = linkedMapOf<Polyline, List<VygVoicePoint>>()

    /**
     * 额外的路线相关数据
     */
    private val extraInfoMap = hashMapOf<Polyline, SegmentStats>()

    /**
     * Per-segment figures summed in onRouteSaved; a straight segment keeps distance and time at
     * zero and puts its whole span into length.
     */
    inner class SegmentStats {

        // Distance of the planned route as returned by the planner, already divided by 1000 in
        // onRouteParsed.
        var distance = 0.0
        // Planned duration from the planner; zero for straight segments.
        var time = 0L
        // Straight-line distance the planned route does not cover: the gaps from startPoint to the
        // route's first point and from its last point to endPoint, or the whole span for a
        // straight segment.
        var length = 0.0
    }

    /**
     * 这次规划的的起点
     */
    private var startPoint: LatLng? = null

    /**
     * 这次规划的终点
     */
    private var endPoint: LatLng? = null

    /**
     * onePathMap[mapLine]数组为实际路线（[0]起点至规划出的路线起点，[1]规划终点至实际位置点）
     */
    private val onePathMap = linkedMapOf<Polyline, ArrayList<Polyline?>>()

    /**
     * 隐藏选择布局
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun setupListeners() {
        super.setupListeners()
        with(mapViewHolder.extraLayout) {
            // Swaps the newest segment for a planned route; undoLastPoint must run first so the
            // new segment replaces it rather than stacking on top. The still-set startPoint and
            // endPoint are reused, since drawRoute set them before this layout could appear.
            findViewById<TextView>(R.id.planRouteTv).setOnClickListener {
                // 撤回上一个点
                undoLastPoint()

                if (NetworkUtils.isNetworkConnected()) {
                    showLoading("规划中", false, false)

                    planner.requestDriveRoute(startPoint!!.toMapLatLng(), endPoint!!.toMapLatLng())
                } else {
                    ToastUtils.showToast("无法生成实际路线")
                }
            }

            // Shown after a planned segment; replaces it with a straight line between the same two
            // points and offers the planning button in its place.
            findViewById<TextView>(R.id.connectLineTv).setOnClickListener {
                // 撤回上一个点
                undoLastPoint()
                // 直接链接
                drawStraightSegment(true)
            }
        }
    }

    override fun onMapChanged() {
        // Moving the map means the user has moved on, so the choice offered for the last segment
        // is withdrawn.
        setChoosePlanVisible(false, false)
        routeLine?.remove()
        // Redraws the yellow rubber-band line from the last placed point to the map centre; with
        // no point placed yet there is nothing to measure, so the distance label is hidden.
        lastPoint?.run {
            val mapCenter = mapCenter
            routeLine = mapController.aMap.addPolyline(
                    MapHelper.createPolylineOptions(R.drawable.vyg__line_arrow_yellow_dot, 7f)
                            .add(this.toMapLatLng())
                            .add(mapCenter.toMapLatLng())
            )
            mapViewHolder.extraLayout.findViewById<TextView>(R.id.distanceTv).visibility = View.VISIBLE
            val distance = this.greatCircleDistance(mapCenter)
            val totalDistance = totalDistance + distance
            // First number is the pending leg, second is the committed total plus that leg; e.g.
            // 1.2 pending on a 5.0 total shows "1.2 | 6.2km".
            mapViewHolder.extraLayout.findViewById<TextView>(R.id.distanceTv).text = "%.1f | %.1fkm".format(distance, totalDistance)
        } ?: run {
            mapViewHolder.extraLayout.findViewById<TextView>(R.id.distanceTv).visibility = View.GONE
        }
    }

    override fun release() {
        // Connector lines are owned only by this controller, so they are removed here before the
        // maps are cleared and the base class releases the rest.
        onePathMap.values.forEach {
            it.forEach {
                it?.remove()
            }
        }
        onePathMap.clear()
        voicePointMap.clear()
        extraInfoMap.clear()

        // Drops any pending 3-second hide so it cannot touch the layout after release.
        handler.removeCallbacksAndMessages(null)
        super.release()
    }

    override fun undoLastPoint() {
        setChoosePlanVisible(false, false)
        if (CollectionUtils.isNotEmpty(polylines)) {
            // The newest segment is read with peek before super.undoLastPoint runs, because that
            // key is needed to find this segment's entries in all three maps.
            val polyline = polylines.peek()
            // 清空这一段的实际轨迹
            onePathMap[polyline]?.forEach {
                it?.remove()
            }
            onePathMap.remove(polyline)
            // 清空这一段的路线点信息
            voicePointMap.remove(polyline)
            // 删除额外信息
            extraInfoMap.remove(polyline)
        }
        // Clears the per-segment maps first, then lets the base class remove the point, line and
        // distance it owns.
        super.undoLastPoint()
    }

    /**
     * Gathers the segments' data in the order they were added and writes it into route; the linked
     * maps keep that order.
     */
    override fun onRouteSaved(route: VygRoute) {
        // 1.保存voicePoints
        if (CollectionUtils.isNotEmpty(voicePointMap.values)) {
            // 1.1.创建对象
            val voicePointsJson = VoicePointsJson()
            // 1.2.填充
            voicePointMap.values.forEachIndexed { index, pointList ->
                // 除最后一段外，规划出来的路线需要去掉终点
                if (index != voicePointMap.size - 1) {
                    // A segment's last voice point is the same place as the next segment's first,
                    // so it is dropped to avoid a duplicate. The index counts only segments that
                    // stored voice points, not every segment.
                    voicePointsJson.voicePoints.addAll(pointList.subList(0, pointList.lastIndex))
                } else {
                    voicePointsJson.voicePoints.addAll(pointList)
                }
            }
            // 1.3.保存
            val file = File(VoyagerDirs.getVoicePointsDir(), System.currentTimeMillis().toString())
            // File named by the current time in milliseconds; its absolute path is what the route
            // keeps.
            file.writeText(JSONObject.toJSONString(voicePointsJson))
            route.routeInfo = file.absolutePath
        }
        // 2.保存其他数据
        var totalDistance = 0.0
        var totalTime = 0L
        var totalLength = 0.0
        // Sums all segments. With no planned segments totalTime stays 0, so speed, extra duration
        // and avgSpeed all come out 0.
        extraInfoMap.values.forEach {
            totalDistance += it.distance
            totalTime += it.time
            totalLength += it.length
        }
        // 平均速度
        val speed = when (totalTime) {
            0L -> {
                0.0
            }
            else -> {
                totalDistance / totalTime
            }
        }
        // Gap distance has no planner time, so it is converted at the planned average speed. E.g.
        // 10 distance in 1200 time gives speed 1/120; a 1.0 gap adds 120, so duration is 1320.
        route.duration = totalTime + when (speed) {
            0.0 -> {
                0L
            }
            else -> {
                (totalLength / speed).toLong()
            }
        }
        route.recordTime = route.duration
        // Average speed per time unit scaled by 3600.
        route.avgSpeed = (speed * 3600).toFloat()
        // 3.保存实际路线
        val trackModel = TrackModel()
        trackModel.traceList = arrayListOf()
        // Counts every coordinate written into the track, including the single start and end
        // points.
        var gpsPointCount: Long = 0
        // Each segment yields up to three trace items: the first point of its start connector,
        // every point of the planned line, and the last point of its end connector.
        onePathMap.entries.forEach {
            val startPoint = it.value[0]
            val mapPoints = it.key
            val endPoint = it.value[1]
            // 起点到第一个实际点之间的轨迹
            startPoint?.let {
                // Skips the single point only when the previous item is itself a one-point item at
                // the same coordinates, e.g. the end point of the previous segment equal to this
                // start. With an empty list the first test is already true, so the !! below is not
                // reached.
                if (trackModel.traceList?.lastOrNull()?.trace?.size != 1 ||
                        startPoint.points.first().toGpsLatLng().toVygLatLng().let { point ->
                            val previous = trackModel.traceList?.lastOrNull()?.trace?.first()!!
                            point.lat != previous.lat || point.lng != previous.lng
                        }) {
                    trackModel.traceList!!.add(TrackModel.TrackItemModel().also { model ->
                        model.trace = arrayListOf()
                        model.type = 6
                        model.trace!!.add(startPoint.points.first().toGpsLatLng().toVygLatLng())
                        gpsPointCount++
                    })
                }
            }
            // 实际路线中间点
            if (CollectionUtils.isNotEmpty(mapPoints.points)) {
                // The main line's points are in map coordinates and are converted back to GPS
                // before storing.
                trackModel.traceList!!.add(TrackModel.TrackItemModel().also { item ->
                    item.trace = arrayListOf()
                    item.type = 6
                    mapPoints.points.forEach { point ->
                        item.trace!!.add(point.toGpsLatLng().toVygLatLng())
                    }
                    gpsPointCount += mapPoints.points.size
                })
            }
            // 最后一个实际点到终点之间的轨迹
            endPoint?.let {
                // Same duplicate check as for the start point, applied to the end connector's last
                // point.
                if (trackModel.traceList?.lastOrNull()?.trace?.size != 1 ||
                        endPoint.points.last().toGpsLatLng().toVygLatLng().let { point ->
                            val previous = trackModel.traceList?.lastOrNull()?.trace?.first()!!
                            point.lat != previous.lat || point.lng != previous.lng
                        }) {
                    trackModel.traceList!!.add(TrackModel.TrackItemModel().also { model ->
                        model.trace = arrayListOf()
                        model.type = 6
                        model.trace!!.add(endPoint.points.last().toGpsLatLng().toVygLatLng())
                        gpsPointCount++
                    })
                }
            }
        }
        // 路线节点
        trackModel.nodePoints = points.toMutableList().map {
            // Node points are the user-placed points, not the planned path.
            it.toVygLatLng()
        }.toMutableList()
        // 保存
        routeBuilder.saveTrackFile(trackModel.toTrackFileModel())
        // 保存路径
        route.routeTrace = routeBuilder.tracePath
        // tracePath is read after saveTrackFile so it refers to the file just written.
        route.gpsCount = gpsPointCount

        // Start and end coordinates are copied only when the track model provides them.
        trackModel.firstPoint?.let {
            route.startLat = it.lat
            route.startLng = it.lng
        }
        trackModel.lastPoint?.let {
            route.endLat = it.lat
            route.endLng = it.lng
        }
    }

    /**
     * 绘制路线
     *
     * @param lastPoint 起点
     * @param toPoint   终点
     */
    override fun drawRoute(lastPoint: LatLng?, toPoint: LatLng) {
        // With no previous point there is nothing to connect, so only the point is added.
        // Otherwise the pair is stored first, because both the async callback and the buttons read
        // it back.
        if (lastPoint != null) {
            startPoint = lastPoint
            endPoint = toPoint
            if (NetworkUtils.isNetworkConnected()) {
                showLoading("规划中", false, false)
                planner.requestDriveRoute(lastPoint.toMapLatLng(), toPoint.toMapLatLng())
            } else {
                ToastUtils.showToast("无法生成实际路线")
                // No choice layout here (needDraw false), since planning is not possible at this
                // moment.
                drawStraightSegment(false)
            }
        } else {
            addPoint(toPoint)
        }
    }

    override fun onRouteParsed(result: RouteRecordState?) {
        dismissLoading()
        // An empty or missing result falls back to a straight segment, so a point is still placed.
        if (result == null || CollectionUtils.isEmpty(result.points)) {
            ToastUtils.showToast("无法生成实际路线")
            drawStraightSegment(false)
            return
        }
        // Planner points are converted to map coordinates so they can be drawn and measured
        // against startPoint and endPoint.
        addSegment(result.points.mapTo(ArrayList<LatLng>()) {
            it.toLatLng().toMapLatLng()
        }, result.voicePoints, (result.distance / 1000).toDouble(), result.duration)
    }

    private fun addSegment(routePoints: MutableList<LatLng>, voicePoints: List<VygVoicePoint>?, routeDistance: Double, routeDuration: Long) {
        // Guards against a callback that arrives before drawRoute has set a pair.
        if (startPoint == null || endPoint == null) {
            return
        }
        // 1.添加目标点
        addPoint(endPoint!!)
        // 4.存储规划结果
        val segmentStats = SegmentStats()
        // Gaps between the tapped points and where the planned road starts and ends; both are
        // counted in the total length and in SegmentStats.length.
        val distance = startPoint!!.toMapLatLng().greatCircleDistance(routePoints.first())
        val endDistance = routePoints.last().greatCircleDistance(endPoint!!.toMapLatLng())
        //计算总长
        val totalLength = routeDistance + distance + endDistance
        segmentStats.length += distance
        segmentStats.length += endDistance
        // 2.绘制实际路线的两点之间的连接线
        val realLine = arrayListOf<Polyline?>(null, null)
        // At or below 0.1 the tapped point is folded into the route line instead of getting its
        // own connector.
        if (distance > 0.1) {
            // 两个点之间相距大于100米时，绘制路线
            realLine[0] = mapController.aMap.addPolyline(MapHelper.createPolylineOptions(R.drawable.vyg__line_arrow_blue_dot, 7f)
                    .add(startPoint!!.toMapLatLng()).add(routePoints.first()))
        } else {
            // 两个点之间相距小于100米时，可以认为是同一个点
            routePoints.add(0, startPoint!!.toMapLatLng())
            // Clears the end slot of the last-inserted entry. The polyline itself stays on the
            // map.
            onePathMap.takeIf {
                // entries.last() is still the previous segment here, because this segment is only
                // put into onePathMap further down. With that slot empty, onRouteSaved writes no
                // trailing single point for the previous segment.
                it.size > 0
            }?.entries?.last()?.value?.set(1, null)
        }

        if (endDistance > 0.1) {
            realLine[1] = mapController.aMap.addPolyline(MapHelper.createPolylineOptions(R.drawable.vyg__line_arrow_blue_dot, 7f)
                    .add(routePoints.last()).add(endPoint!!.toMapLatLng()))
        } else {
            // An end gap of 0.1 or less is closed by appending endPoint to the route line itself.
            routePoints.add(endPoint!!.toMapLatLng())
        }
        // 3.绘制已规划路线
        segmentStats.distance = routeDistance
        segmentStats.time = routeDuration
        val mapLine = mapController.aMap.addPolyline(
                MapHelper.createPolylineOptions(R.drawable.vyg__line_arrow_blue, 7f)
                        .addAll(routePoints)
        )
        // Connector slots stay null where a gap was folded in; every reader checks for null.
        onePathMap[mapLine] = realLine
        polylines.push(mapLine)
        // 删除编辑线
        routeLine?.remove()
        // 更新两点之间的距离
        distances.push(totalLength)
        // The label shows 0.0 for the pending leg because the edit line was just removed.
        totalDistance += totalLength
        mapViewHolder.extraLayout.findViewById<TextView>(R.id.distanceTv).text = "%.1f | %.1fkm".format(0.0, totalDistance)
        extraInfoMap[mapLine] = segmentStats

        // Segments without voice points get no entry, which is why onRouteSaved's index can differ
        // from the segment index.
        if (CollectionUtils.isNotEmpty(voicePoints)) {
            voicePointMap[mapLine] = voicePoints!!
        }

        // Offers the straight-line alternative for 3 seconds. Earlier callbacks are removed first
        // so an older timer cannot hide this offer early.
        setChoosePlanVisible(true, false)
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {

            override fun run() {
                setChoosePlanVisible(false, false)
            }
        }, 3000)
    }

    /**
     * needDraw is true only when the user chose the straight line; only then is re-planning
     * offered.
     */
    private fun drawStraightSegment(needDraw: Boolean) {
        if (startPoint == null || endPoint == null) {
            return
        }
        // 1.添加目标点
        addPoint(endPoint!!)
        // 2.更新两点之间的距离
        val distance = startPoint!!.toMapLatLng().greatCircleDistance(endPoint!!.toMapLatLng())
        // 4.存储规划结果
        val segmentStats = SegmentStats()
        // Straight span goes entirely into length, so onRouteSaved times it at the planned average
        // speed.
        segmentStats.length = startPoint!!.toMapLatLng().greatCircleDistance(endPoint!!.toMapLatLng())
        // 3.绘制已规划路线(直线距离)
        val mapLine = mapController.aMap.addPolyline(
                MapHelper.createPolylineOptions(R.drawable.vyg__line_arrow_blue, 7f)
                        .add(startPoint!!.toMapLatLng())
                        .add(endPoint!!.toMapLatLng())
        )
        // Straight segments have no connectors, but still get a slot pair so every map keeps the
        // same keys.
        val realLine = arrayListOf<Polyline?>(null, null)
        onePathMap[mapLine] = realLine
        polylines.push(mapLine)
        // 删除编辑线
        routeLine?.remove()
        distances.push(distance)
        totalDistance += distance
        mapViewHolder.extraLayout.findViewById<TextView>(R.id.distanceTv).text = "%.1f | %.1fkm".format(0.0, totalDistance)
        extraInfoMap[mapLine] = segmentStats

        if (needDraw) {
            setChoosePlanVisible(true, true)
            // 自动路线3秒后消失
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(object : Runnable {

                override fun run() {
                    setChoosePlanVisible(false, false)
                }
            }, 3000)
        }
    }

    /**
     * @param planVisible     是否显示选择布局
     * @param showPlanRoute   显示“规划路线”按钮（否则显示“直线连接”按钮）
     */
    private fun setChoosePlanVisible(planVisible: Boolean, showPlanRoute: Boolean) {
        // Only one of the two buttons is visible at a time: the opposite of how the newest segment
        // was drawn.
        if (planVisible) {
            mapViewHolder.extraLayout.findViewById<LinearLayout>(R.id.choosePlanLl).visibility = View.VISIBLE
            if (showPlanRoute) {
                mapViewHolder.extraLayout.findViewById<TextView>(R.id.planRouteTv).visibility = View.VISIBLE
                mapViewHolder.extraLayout.findViewById<TextView>(R.id.connectLineTv).visibility = View.GONE
            } else {
                mapViewHolder.extraLayout.findViewById<TextView>(R.id.planRouteTv).visibility = View.GONE
                mapViewHolder.extraLayout.findViewById<TextView>(R.id.connectLineTv).visibility = View.VISIBLE
            }
        } else {
            // INVISIBLE rather than GONE, so the layout keeps its space while hidden.
            mapViewHolder.extraLayout.findViewById<LinearLayout>(R.id.choosePlanLl).visibility = View.INVISIBLE
        }
    }
}
