/*
 * Fetches candidate routes between two GCJ points from two sources, and both methods return their
 * results directly. searchGaodeRoute asks RouteSearchHelper for a driving route, writes its points
 * to a trace file and wraps it as a plan-type VygRoute inside a RouteSearchViewModel flagged as a
 * Gaode route. searchRoutes queries the server's bounding search with WGS-84 coordinates and
 * merges each returned route with the local database copy that has the same rid. RouteSearchTask
 * calls both methods from doInBackground, where the declared exceptions surface as errors.
 */
package cn.callalin.android.voyager.lib.business.routesearch

import android.net.Uri
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.business.home.controller.RouteSearchHelper
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.business.route.track.TraceFileWriter
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.model.VygVoicePoint
import com.amap.api.maps.model.LatLng

class RouteSearchRepository: ApiConfig() {

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun searchGaodeRoute(startPoiGCJ: VygLocation, endPoiGCJ: VygLocation): RouteSearchViewModel? {
        val context = CallalinConfig.getContext()
        val routeSearchHelper = RouteSearchHelper(context)
        val startLatLng = LatLng(startPoiGCJ.lat, startPoiGCJ.lng)
        val endLatLng = LatLng(endPoiGCJ.lat, endPoiGCJ.lng)

        // routeState can be null, or can lack a start or an end. Any of these cases makes the
        // method return null instead of a model.
        val routeState = routeSearchHelper.searchDriveRoute(startLatLng, endLatLng)

        if (routeState?.start != null && routeState.end != null) {
            val list = ArrayList<VygLatLng>()
            val voicePoints = ArrayList<VygVoicePoint>()

            if (CollectionUtils.isNotEmpty(routeState.voicePoints)) {
                voicePoints.addAll(routeState.voicePoints)
            }
            // The polyline is start, then the intermediate points, then end, so 3 intermediate
            // points give 5 entries. The same list feeds both the trace file and the TrackModel.
            list.add(routeState.start!!)
            list.addAll(routeState.points)
            list.add(routeState.end!!)

            VygRoute().apply {
                this.title = "系统规划路线"
                this.type = VygRoute.TYPE_PLAN
                this.distance = routeState.distance.toLong()

                val traceFileWriter = TraceFileWriter()
                traceFileWriter.appendPoints(list)

                // routeTrace holds the writer's tracePath for the file just filled, not the points
                // themselves.
                this.routeTrace = traceFileWriter.tracePath
                this.duration = routeState.duration

            }.also {

                val model = RouteSearchViewModel(it)
                model.setTrackModel(
                    TrackModel().apply {
                        traceList = arrayListOf(TrackModel.TrackItemModel().apply {
                            trace = list
                        })
                    }
                )
                // The Gaode flag and the voice points are set only on this model, never on the
                // server results.
                model.setGaoDeRoute(true)
                model.setVoicePoints(voicePoints)
                return model

            }
        } else return null
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun searchRoutes(startPoiGCJ: VygLocation, endPoiGCJ: VygLocation): ArrayList<RouteSearchViewModel> {
        val uriBuilder = Uri.parse("/api/open/search/route-by-bounding.htm").buildUpon()

        // The server takes WGS-84 coordinates. toWgs84 takes longitude first, the reverse of the
        // LatLng constructor order above.
        val s84Start = CoordinateTransform.toWgs84(startPoiGCJ.lng, startPoiGCJ.lat)
        val wgs84End = CoordinateTransform.toWgs84(endPoiGCJ.lng, endPoiGCJ.lat)

        // Only the first page, with at most 100 routes, is requested; no further pages are
        // fetched.
        uriBuilder.appendQueryParameter("startLng", s84Start.lng.toString())
            .appendQueryParameter("startLat", s84Start.lat.toString())
            .appendQueryParameter("endLng", wgs84End.lng.toString())
            .appendQueryParameter("endLat", wgs84End.lat.toString())
            .appendQueryParameter("page", "1")
            .appendQueryParameter("limit", "100")

        // A null data array yields an empty list, so callers never get null from this method.
        val items = get(uriBuilder.build().toString()).getDataArray(VygRoute::class.java)
        val arrayList = ArrayList<RouteSearchViewModel>()

        if (items != null) {
            for (item in items) {
                // Each route makes one RouteDao lookup by rid. When a local copy exists, its info
                // is set on the view model; otherwise the server item stands alone.
                val localRoute = RouteDao.getInstance().getRouteByRid(item.rid)
                val viewModel = RouteSearchViewModel(item)
                if (localRoute != null) viewModel.setRouteInfo(localRoute)
                arrayList.add(viewModel)
            }
        }
        return arrayList
    }
}
