/*
 * Lets the user draw a route point by point, drawing a blue arrow for each committed leg and
 * keeping a running great-circle total. Between commits, onMapChanged draws a yellow dotted
 * preview from the last point to the map center and shows that leg with the would-be total.
 * onRouteSaved then writes the collected points as a trace file and fills in the route's
 * endpoints, point count and duration. The stacks, points and totals used here are inherited from
 * BaseToolController.
 */
package cn.callalin.android.voyager.lib.business.home.controller

import android.view.View
import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.home.HomePresenter
import cn.callalin.android.voyager.lib.business.home.listener.MapToolsType
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.record2.model.TrackFileModel
import cn.callalin.android.voyager.lib.framework.location.LocationUtils
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.saveTrackFile
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polyline

class HandDrawController(mapViewHolder: HomePresenter.HomeViews,
                         mapController: AMapController,
                         onExit: () -> Unit): BaseToolController(mapViewHolder,
        mapController,
        MapToolsType.HAND,
        onExit) {

    /**
     * A null start adds no segment and no distance, but end is still recorded by addPoint below.
     */
    override fun drawRoute(start: LatLng?, end: LatLng) {
        start?.let {
            val line = drawArrowLine(mapController.amap, it, end, R.drawable.vyg__line_arrow_blue)
            // The polyline and its distance are pushed together, so each segment sits at the same
            // stack depth as its length.
            polylines.push(line)
            // The preview line is dropped because this leg is now committed.
            routeLine?.remove()
            val distance = LocationUtils.greatCircleDistance(it, end)
            distances.push(distance)
            totalDistance += distance
            mapViewHolder.extraLayout.findViewById<TextView>(R.id.distanceTv).text = String.format("%.1f | %.1fkm", 0.0, totalDistance)
        }
        addPoint(end)
    }

    override fun onMapChanged() {
        routeLine?.remove()
        if (lastPoint != null) {
            val target = mapCenter
            routeLine = drawArrowLine(mapController.amap, lastPoint!!, target, R.drawable.vyg__line_arrow_yellow_dot)
            mapViewHolder.extraLayout.findViewById<TextView>(R.id.distanceTv).visibility = View.VISIBLE
            val distance = LocationUtils.greatCircleDistance(lastPoint!!, target)
            // Preview only: the committed total is not changed here
            val previewTotal = totalDistance + distance
            // For example, a committed total of 2.4 and a leg of 0.3 show "0.3 | 2.7km", with each
            // value rounded to one decimal.
            mapViewHolder.extraLayout.findViewById<TextView>(R.id.distanceTv).text = String.format("%.1f | %.1fkm", distance, previewTotal)
        } else {
            mapViewHolder.extraLayout.findViewById<TextView>(R.id.distanceTv).visibility = View.GONE
        }
    }

    override fun onRouteSaved(route: VygRoute) {
        // This counts drawn points. The start-to-end span is divided by 1000, so a span of 125000
        // becomes 125.
        route.gpsCount = points.size.toLong()
        val startTime = route.startTime
        val endTime = route.endTime
        route.duration = (endTime - startTime) / 1000
        route.recordTime = route.duration
        val trackFileModel = TrackFileModel()
        trackFileModel.traceList = ArrayList()
        val model = TrackFileModel.TrackFileItemModel()
        var trace = ""
        // Each point adds "longitude,latitude,0.0,0 " and the final trim drops the last space.
        // Index 0 sets the start and lastIndex sets the end, so a single point sets both, and no
        // points leave an empty trace.
        points.forEachIndexed { index, latLng ->
            trace += "${latLng.longitude},${latLng.latitude},0.0,0 "
            if (index == 0) {
                route.startLat = latLng.latitude
                route.startLng = latLng.longitude
            }
            if (index == points.lastIndex) {
                route.endLat = latLng.latitude
                route.endLng = latLng.longitude
            }
        }
        model.trace = trace.trim()
        trackFileModel.traceList.add(model)

        routeBuilder.saveTrackFile(trackFileModel)
        // This is read after saveTrackFile, so it reflects the path that call leaves in
        // routeBuilder.
        route.routeTrace = routeBuilder.tracePath
    }

    /**
     * Draws a two-point polyline of width 7, textured with res, and returns it so the caller can
     * remove it later.
     */
    private fun drawArrowLine(aMap: AMap, start: LatLng, end: LatLng, res: Int): Polyline {
        val mapStart = start.toMapLatLng()
        val mapEnd = end.toMapLatLng()
        return aMap.addPolyline(MapHelper.createPolylineOptions(res, 7f)
                .add(mapStart)
                .add(mapEnd))
    }
}
