/*
 * Prepares two navigation plans for a stored route on background tasks, then asks the guide
 * fragment to show its plan panel. refreshRoute loads the track and voice points and can reverse
 * the track. When a network is available, it also stitches road connectors across gaps between
 * segments. It then runs buildFromStart and buildFromNearest in parallel. Both read the shared
 * track, voicePoints and location but work on copied lists, and each writes one result field.
 * isNavDataMissing reports whether the position and both results are set.
 */
package cn.callalin.android.voyager.lib.business.nav.guide

import android.util.Log
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.business.home.controller.RouteRecordState
import cn.callalin.android.voyager.lib.business.home.controller.RouteSearchHelper
import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavState
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.business.route.RouteUtils as RouteVoiceHelper
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.model.VygVoicePoint
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.framework.route.toWgsVygLatLng
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class NavGuidePresenter(val fragment: RouteGuideFragment,
                        val route: VygRoute) {
    private val tag = "NavGuidePresenter"

    /**
     * One route searcher serves the gap connectors in stitchTraces and both builders, including
     * the two builders while they run on separate tasks at the same time.
     */
    private val routePlanner = RouteSearchHelper(CallalinConfig.getContext(), null)

    /**
     * Track as loaded by refreshRoute, reversed when asked and possibly stitched; both builders
     * copy its segment list but share its segment objects.
     */
    var track: TrackModel? = null
    /**
     * Route voice points, or an empty list when none load. stitchTraces appends connector prompts
     * to it, and the builders copy it before prepending their own.
     */
    private var voicePoints: MutableList<VygVoicePoint>? = null
    /**
     * Position both plans start from: the last known location, or the service's current one when
     * that is null.
     */
    var location: VygLocation? = null
    /**
     * Plan from the current position to the route's first point and then along the whole route,
     * written only by buildFromStart.
     */
    var navData: NavState? = null
    /**
     * Plan that joins the route at its nearest track point, written only by buildFromNearest.
     */
    var nearestNavData: NavState? = null

    /**
     * The whole body runs inside one executed task, so the caller returns at once. Stitching
     * finishes before the builders start, so they copy the stitched track. navData and
     * nearestNavData are not cleared here, so a call that skips the builders keeps earlier
     * results.
     */
    fun refreshRoute(reverse: Boolean) {
        CallalinConfig.executeTask {
            track = RouteUtils.loadTrack(route)
            if (reverse) {
                track?.reversePoints()
            }
            voicePoints = RouteVoiceHelper.loadVoicePoints(route) ?: ArrayList()
            location = LocationService.getInstance().getLastLocation() ?: LocationService.getInstance().location

            // Without a track or a position, no plan is built, but the panel is still shown below.
            if (track != null && location != null) {
                if (NetworkUtils.isNetworkConnected()) {
                    // Stitching needs route searches, so it runs only when the network is
                    // connected; offline, gaps between segments stay as loaded.
                    track!!.traceList = stitchTraces(track?.traceList, voicePoints!!)?.toMutableList()
                }

                // The latch counts one per builder. Each builder counts down in finally, so an
                // exception in one still lets the wait end.
                val latch = CountDownLatch(2)
                for (build in listOf(::buildFromStart, ::buildFromNearest)) {
                    CallalinConfig.executeTask {
                        try {
                            build()
                        } catch (e: Exception) {
                            LogUtils.error(tag, e.message)
                        } finally {
                            latch.countDown()
                        }
                    }
                }
                try {
                    // Waits at most 40 seconds and ignores the await result. On timeout the panel
                    // is shown while a builder may still be running and may set its field later.
                    latch.await(40, TimeUnit.SECONDS)
                } catch (e: Exception) {
                    LogUtils.error(tag, e.message)
                }
            }
            ToastUtils.post {
                // The posted block re-checks the fragment because the background work can outlive
                // it.
                if (!fragment.isDestroyedOrDetached()) {
                    fragment.showPlanPanel()
                }
            }
        }
    }

    /**
     * Prepends a connector from the current position to the route's first point. With a drive
     * plan, segments [A, B] become [connector, A', B], where A' shares A's points with type 6, and
     * the plan's voice points go first. Without a plan, a type 4 segment is inserted instead.
     */
    private fun buildFromStart() {
        val trackModel = TrackModel()
        trackModel.traceList = ArrayList()
        // The list is copied so inserting the connector does not change the shared track. Of the
        // segment objects, only the first one, retyped after a connector, is copied.
        trackModel.traceList!!.addAll(track!!.traceList!!)
        val voicePointList = ArrayList<VygVoicePoint>()
        voicePoints?.let { voicePointList.addAll(it) }
        val lastLocationLatLng = LatLng(location!!.lat, location!!.lng)
        val routePointLatLng = trackModel.firstPoint
        val firstModel = trackModel.traceList?.firstOrNull()

        // 获取当前位置到路线起点的连接路线
        val currentTimeMillis = System.currentTimeMillis()
        // searchDriveRoute returns its result directly, so this call waits on the builder's task.
        val connectPlan: RouteRecordState? = routePlanner.searchDriveRoute(lastLocationLatLng.toMapLatLng(), routePointLatLng!!.toWgsVygLatLng().toLatLng())
        LogUtils.error(tag, "calculateNavFromStartPlan calculateDriveRoute time: ${System.currentTimeMillis() - currentTimeMillis}")
        if (connectPlan != null && CollectionUtils.isNotEmpty(connectPlan.points)) {
            val model = TrackModel.TrackItemModel()
            model.trace = connectPlan.points
            model.type = 6
            trackModel.traceList!!.add(0, model)
            firstModel?.let {
                trackModel.traceList!![1] = TrackModel.TrackItemModel().apply {
                    trace = it.trace
                    type = 6
                }
            }
            if (CollectionUtils.isNotEmpty(connectPlan.voicePoints)) {
                // Prepending keeps the connector's prompts ahead of the route's, in the same order
                // as the segments.
                voicePointList.addAll(0, connectPlan.voicePoints)
            }
        } else {
            val model = TrackModel.TrackItemModel()
            model.trace = ArrayList()
            // The current position is added twice so the segment has a two-point trace even when
            // no route was found.
            model.trace!!.add(VygLatLng(lastLocationLatLng.latitude, lastLocationLatLng.longitude))
            model.trace!!.add(VygLatLng(lastLocationLatLng.latitude, lastLocationLatLng.longitude))
            model.type = 4
            trackModel.traceList!!.add(0, model)
        }

        val currentTimeMillis1 = System.currentTimeMillis()
        // navData is assigned only here, so an exception earlier in this method leaves the
        // previous value.
        navData = NavRunChecker.convertNavData(route, trackModel, voicePointList, false)
        LogUtils.error(tag, "calculateNavFromStartPlan convertNavData time: ${System.currentTimeMillis() - currentTimeMillis1}")
    }

    /**
     * Builds a plan that joins the route at the track point nearest the current position and drops
     * the part of the track before that point.
     */
    private fun buildFromNearest() {
        val trackModel = TrackModel()
        trackModel.traceList = ArrayList()
        trackModel.traceList!!.addAll(track!!.traceList!!)
        val voicePointList = ArrayList<VygVoicePoint>()
        voicePoints?.let { voicePointList.addAll(it) }
        val lastLocationLatLng = LatLng(location!!.lat, location!!.lng)

        val gpsPoints = trackModel.gpsPoints
        val findTimeMillis = System.currentTimeMillis()
        // The search starts at index 0 over all gpsPoints, and its result is used directly as a
        // list index.
        val index = NavRunChecker.findNearestPointIndex(location!!, gpsPoints, 0)
        LogUtils.error(tag, "calculateNavFromNearestPlan find nearest point time: ${System.currentTimeMillis() - findTimeMillis}")
        val nearestPoint = gpsPoints[index]
        Log.e(tag, "calculateNavFromNearestPlan nearest index: $index")

        val trackModel2 = TrackModel()
        trackModel2.traceList = ArrayList()
        // 最近点之后的路段
        val remainingTraceList = ArrayList<TrackModel.TrackItemModel>()
        var startIndex = 0
        // Positions are counted as the segments' traces laid end to end. For example, with sizes
        // 5, 4 and 6 and index 7, the first segment ends at 5 and lies before the point. The
        // second spans 5 to 9, so it splits into points 0–1 and 2–3, and the tail starts at
        // position 7. The third starts at 9 and is kept whole.
        for (event in trackModel.traceList!!) {
            val size = event.trace?.size ?: 0
            val endIndex = startIndex + size
            if (endIndex < index) {
                trackModel2.traceList!!.add(event)
            } else if (endIndex == index) {
                trackModel2.traceList!!.add(event)
            } else {
                if (index > startIndex) {
                    // The split items are new objects holding subList views of the event's trace
                    // and do not copy its type; the event itself is left unchanged.
                    trackModel2.traceList!!.add(TrackModel.TrackItemModel().apply {
                        trace = event.trace!!.subList(0, index - startIndex)
                    })
                    remainingTraceList.add(TrackModel.TrackItemModel().apply {
                        trace = event.trace!!.subList(index - startIndex, event.trace!!.size)
                    })
                } else {
                    // When index equals startIndex, the whole segment starts at the nearest point
                    // and is kept as it is.
                    remainingTraceList.add(event)
                }
            }
            startIndex = endIndex
        }
        // 获取当前位置到路线上最近点的连接路线
        var connectPlan: RouteRecordState?

        val currentTimeMillis = System.currentTimeMillis()
        connectPlan = routePlanner.searchDriveRoute(lastLocationLatLng.toMapLatLng(), nearestPoint.toWgsVygLatLng().toLatLng())
        LogUtils.error(tag, "calculateNavFromNearestPlan calculateDriveRoute time: ${System.currentTimeMillis() - currentTimeMillis}")
        if (connectPlan != null && CollectionUtils.isNotEmpty(connectPlan.points)) {
            val model = TrackModel.TrackItemModel()
            model.trace = connectPlan.points
            model.type = 6
            // Unlike buildFromStart, the first remaining segment keeps its own type here.
            remainingTraceList.add(0, model)
            if (CollectionUtils.isNotEmpty(connectPlan.voicePoints)) {
                voicePointList.addAll(0, connectPlan.voicePoints)
            }
        } else {
            val model = TrackModel.TrackItemModel()
            model.trace = ArrayList()
            model.trace!!.add(VygLatLng(lastLocationLatLng.latitude, lastLocationLatLng.longitude))
            model.trace!!.add(VygLatLng(lastLocationLatLng.latitude, lastLocationLatLng.longitude))
            model.type = 4
            remainingTraceList.add(0, model)
        }
        // The copied model's list is replaced, so only the connector and the segments from the
        // nearest point onward reach convertNavData.
        trackModel.traceList = remainingTraceList
        val currentTimeMillis1 = System.currentTimeMillis()
        nearestNavData = NavRunChecker.convertNavData(route, trackModel, voicePointList, false)
        LogUtils.error(tag, "calculateNavFromNearestPlan convertNavData time: ${System.currentTimeMillis() - currentTimeMillis1}")
    }

    /**
     * Where the last point of one segment lies more than 200 m in straight-line distance from the
     * first point of the next, a driven connector is inserted between them. For example, with A
     * and B 350 m apart, [A, B] becomes [A, connector, B], and B is retyped 6 in place on the
     * shared object; at 150 m nothing is added. Null, empty or one-segment input is returned as
     * given.
     */
    private fun stitchTraces(traceList: List<TrackModel.TrackItemModel>?, voicePoints: MutableList<VygVoicePoint>): List<TrackModel.TrackItemModel>? {
        if (CollectionUtils.isEmpty(traceList) || traceList!!.size <= 1) {
            return traceList
        }
        val size = traceList.size
        val newTraceList = ArrayList<TrackModel.TrackItemModel>()
        traceList.forEachIndexed { index, trackItemModel ->
            newTraceList.add(trackItemModel)
            if (index < size - 1) {
                val lastPoint = trackItemModel.lastPoint
                val nextTrackModel = traceList[index + 1]
                val nextFirstPoint = nextTrackModel.firstPoint

                if (lastPoint != null && nextFirstPoint != null) {
                    val mapLatLng1 = lastPoint.toWgsVygLatLng().toLatLng()
                    val mapLatLng2 = nextFirstPoint.toWgsVygLatLng().toLatLng()
                    val distance = AMapUtils.calculateLineDistance(mapLatLng1, mapLatLng2)

                    if (distance > 200) {
                        val connectPlan = routePlanner.searchDriveRoute(mapLatLng1, mapLatLng2)

                        // When no plan comes back, the gap is left as it is and the next segment
                        // keeps its type.
                        if (connectPlan != null && CollectionUtils.isNotEmpty(connectPlan.points)) {
                            val model = TrackModel.TrackItemModel()
                            model.trace = connectPlan.points
                            model.type = 6

                            newTraceList.add(model)
                            nextTrackModel.type = 6

                            if (CollectionUtils.isNotEmpty(connectPlan.voicePoints)) {
                                for (point in connectPlan.voicePoints) {
                                    // Connector prompts are added at the end of voicePoints, not
                                    // beside their gap. Prompts containing the destination-arrival
                                    // text are dropped so that a mid-route connector adds no
                                    // arrival prompt.
                                    if (!point.text.contains("到达目的地")) {
                                        voicePoints.add(point)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return newTraceList
    }

    /**
     * True after a timeout, after a builder exception when no earlier result remains, or when no
     * plan has ever been built.
     */
    fun isNavDataMissing(): Boolean {
        return location == null || nearestNavData == null || navData == null
    }
}
