/*
 * Runs AMap driving-route searches and turns the first returned path into a RouteRecordState
 * holding points, voice prompts, distance and duration. Both entry points share one RouteSearch.
 * requestDriveRoute starts an asynchronous query whose answer arrives in onDriveRouteSearched and
 * goes to the optional listener, while searchDriveRoute blocks and returns the state directly.
 * Both paths go through parseDriveRoute. The walk, bus and ride callbacks are required by the
 * interface but ignore their results.
 */
package cn.callalin.android.voyager.lib.business.home.controller

import android.content.Context

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.framework.model.VygVoicePoint
import cn.callalin.android.voyager.lib.framework.route.toGcjVygLatLng
import cn.callalin.android.voyager.lib.framework.route.toLatLonPoint
import cn.callalin.android.voyager.lib.framework.route.toVygLatLng
import cn.callalin.android.voyager.lib.framework.route.toVygLatLngFromPoint

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult

/**
 * The listener is optional; without one, asynchronous results are parsed and then discarded.
 */
class RouteSearchHelper(context: Context, private val listener: RouteResultListener? = null): RouteSearch.OnRouteSearchListener {

    interface RouteResultListener {
        /**
         * Receives null when the search failed, otherwise a state that is empty if no path came
         * back.
         */
        fun onRouteParsed(state: RouteRecordState?)
    }

    private val routeSearch: RouteSearch = RouteSearch(context)

    init {
        routeSearch.run {
            // Registering this helper as the callback target is what routes asynchronous answers
            // into onDriveRouteSearched.
            setRouteSearchListener(this@RouteSearchHelper)
        }
    }

    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
    }

    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {
    }

    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        // The SDK's error code is passed through, so any non-success code reaches the listener as
        // null.
        val state = parseDriveRoute(result, errorCode)
        listener?.onRouteParsed(state)
    }

    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
    }

    fun requestDriveRoute(start: LatLng?, target: LatLng?) {
        // If either end is null, nothing is queried and the listener is never called.
        if (start != null && target != null) {
            val fromAndTo = RouteSearch.FromAndTo(start.toLatLonPoint(), target.toLatLonPoint())
            // Uses the default single-route strategy, with no waypoints, no avoid areas and an
            // empty avoid-road name.
            val driveRouteQuery = RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, "")
            routeSearch.calculateDriveRouteAsyn(driveRouteQuery)
        }
    }

    /**
     * This is the blocking variant. Null inputs return null, and any exception from the search or
     * parsing is logged and also turned into null.
     */
    fun searchDriveRoute(start: LatLng?, target: LatLng?): RouteRecordState? {
        return if (start != null && target != null) {
            try {
                var time = System.currentTimeMillis()
                val fromAndTo = RouteSearch.FromAndTo(start.toLatLonPoint(), target.toLatLonPoint())
                val driveRouteQuery = RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, "")
                val result = routeSearch.calculateDriveRoute(driveRouteQuery)
                LogUtils.e("RouteSearchHelper", "calculateDriveRoute time: ${System.currentTimeMillis() - time}")
                time = System.currentTimeMillis()
                // Success is passed explicitly because the synchronous call reports failure by
                // throwing rather than through a code.
                val state = parseDriveRoute(result, AMapException.CODE_AMAP_SUCCESS)
                LogUtils.e("RouteSearchHelper", "parseDriveRouteSearch time: ${System.currentTimeMillis() - time}")
                state
            } catch (e: Exception) {
                LogUtils.e("RouteSearchHelper", e.message)
                null
            }
        } else {
            null
        }
    }

    private fun parseDriveRoute(result: DriveRouteResult?, errorCode: Int): RouteRecordState? {
        return when (errorCode) {
            AMapException.CODE_AMAP_SUCCESS -> {
                // On success a state is returned even when result is null or has no paths, in
                // which case it stays empty; only the first path is read.
                return RouteRecordState()
                        .apply {
                            result?.paths?.getOrNull(0)?.let {
                                // 起终点
                                try {
                                    // The endpoints come from the query as sent, not from the path
                                    // geometry. Each is converted to the app's type and then to
                                    // GCJ coordinates.
                                    start = result.driveQuery.fromAndTo.from.toVygLatLngFromPoint().toGcjVygLatLng()
                                    end = result.driveQuery.fromAndTo.to.toVygLatLngFromPoint().toGcjVygLatLng()
                                    // 每一步的路线和提示
                                    it.steps.forEach { step ->
                                        step.polyline?.map { point ->
                                            LatLng(point.latitude, point.longitude).toVygLatLng().toGcjVygLatLng()
                                        }?.let { stepPoints ->
                                            if (CollectionUtils.isNotEmpty(stepPoints)) {
                                                // Every non-empty step appends its points in order,
                                                // so points becomes the concatenation of the step
                                                // polylines. A null or empty step polyline adds
                                                // neither points nor a prompt.
                                                points.addAll(stepPoints)
                                                // 添加voicePoint
                                                val voicePoint = VygVoicePoint()
                                                // Each prompt is anchored at the first point of its
                                                // step.
                                                with(stepPoints[0]) {
                                                    voicePoint.lat = lat
                                                    voicePoint.lng = lng
                                                }
                                                // Heading words are stripped. The two-character ones
                                                // such as 向东南 are removed before 向东, because the
                                                // shorter word is a prefix of the longer and
                                                // removing it first would leave a stray 南.
                                                voicePoint.text = step.instruction.replace("向东南", "", false)
                                                        .replace("向西南", "", false)
                                                        .replace("向东北", "", false)
                                                        .replace("向西北", "", false)
                                                        .replace("向东", "", false)
                                                        .replace("向南", "", false)
                                                        .replace("向西", "", false)
                                                        .replace("向北", "", false)
                                                voicePoints.add(voicePoint)
                                            }
                                        }
                                    }
                                    distance = it.distance.toDouble()
                                    duration = it.duration
                                } catch (e: Exception) {
                                    // A failure partway keeps whatever was filled so far, and that
                                    // partial state is still returned. Distance and duration are
                                    // set only if every step was processed.
                                    LogUtils.e("RouteSearchHelper", e.message)
                                }
                            }
                        }
            }
            else -> null
        }
    }

}
