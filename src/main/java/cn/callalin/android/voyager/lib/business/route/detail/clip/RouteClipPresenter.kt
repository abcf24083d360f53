package cn.callalin.android.voyager.lib.business.route.detail.clip

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.route.detail.RouteDetailSaver
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteApi
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils
import cn.callalin.android.voyager.lib.business.route.track.TraceFileWriter
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.event.RouteAddedEvent
import cn.callalin.android.voyager.lib.framework.event.RouteUpdatedEvent
import cn.callalin.android.voyager.lib.framework.location.LocationUtils
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.toWgsVygLatLng
import cn.callalin.android.voyager.lib.framework.widget.DoubleSeekBar
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.maps.MapView
import com.amap.api.maps.model.Marker
import de.greenrobot.event.EventBus

/**
 * 截取与调整路线：start..end 是轨迹点下标。截取把这一段存成新路线；调整把这一段从原路线中删掉
 */
class RouteClipPresenter(private val fragment: RouteClipBaseFragment) {

    private var route: VygRoute? = null
    private var trackPoints: List<VygLatLng>? = null
    private var startIndex = 0
    private var endIndex = 0
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null

    fun getTrackPoints(): List<VygLatLng>? = trackPoints

    fun getStartMarker(): Marker? = startMarker

    fun getEndMarker(): Marker? = endMarker

    fun loadRoute(routeId: Long, routeLocalId: Long) {
        CallalinConfig.executeTask(Runnable {
            var loaded = RouteDao.getInstance().getRouteByIds(routeLocalId, routeId)
            if (loaded == null && routeId > 0) {
                loaded = try { RouteApi().getRoute(routeId) } catch (e: Exception) { null }
            }
            val model = if (loaded == null) null else RouteUtils.loadTrack(loaded)
            fragment.runIfAlive(Runnable {
                route = loaded
                trackPoints = model?.gpsPoints
                fragment.showRoute(loaded, model, trackPoints?.size ?: 0)
            })
        })
    }

    private fun mapView(): MapView = fragment.requireView().findViewById(R.id.map_view)

    private fun seekBar(): DoubleSeekBar = fragment.requireView().findViewById(R.id.routeSeekBar)

    fun setStartPoint(index: Int) {
        startIndex = index
        startMarker?.remove()
        startMarker = mapView().map.addMarker(fragment.createStartMarkerOptions(trackPoints!![index].toWgsVygLatLng().toLatLng()))
        fragment.onSegmentChanged(startIndex, endIndex)
    }

    fun setEndPoint(index: Int) {
        endIndex = index
        endMarker?.remove()
        endMarker = mapView().map.addMarker(fragment.createEndMarkerOptions(trackPoints!![index].toWgsVygLatLng().toLatLng()))
        fragment.onSegmentChanged(startIndex, endIndex)
    }

    /**
     * The start must stay before the end; a thumb dragged past the other is put back on release.
     */
    fun trySetStartPoint(index: Int) {
        if (index < endIndex) setStartPoint(index)
    }

    fun trySetEndPoint(index: Int) {
        if (index > startIndex && index < (trackPoints?.size ?: 0)) setEndPoint(index)
    }

    fun syncStartSeekBar() {
        seekBar().setLeftProgress(startIndex)
    }

    fun syncEndSeekBar() {
        seekBar().setRightProgress(endIndex)
    }

    fun moveStartForward() {
        if (trackPoints != null) trySetStartPoint(startIndex + 1)
        syncStartSeekBar()
    }

    fun moveStartBackward() {
        if (trackPoints != null && startIndex > 0) setStartPoint(startIndex - 1)
        syncStartSeekBar()
    }

    fun moveEndForward() {
        if (trackPoints != null) trySetEndPoint(endIndex + 1)
        syncEndSeekBar()
    }

    fun moveEndBackward() {
        if (trackPoints != null) trySetEndPoint(endIndex - 1)
        syncEndSeekBar()
    }

    /**
     * Saves start..end as a new clipped route and opens it.
     */
    fun onConfirmClip() {
        val source = route ?: return
        val points = trackPoints!!.subList(startIndex, endIndex + 1).toList()
        fragment.showLoadingDialog()
        CallalinConfig.executeTask(Runnable {
            val clipped = VygRoute()
            clipped.title = source.title
            clipped.type = source.type
            clipped.open = source.open
            clipped.user = source.user
            clipped.sourceType = VygRoute.SOURCE_TYPE_CLIP
            clipped.sourceRid = source.rid
            clipped.isCurrentDevice = true
            clipped.createTime = System.currentTimeMillis()
            val saved = writeTrack(clipped, points) && RouteDao.getInstance().insertRoute(clipped) > 0
            fragment.runIfAlive(Runnable {
                fragment.dismissLoadingDialog()
                if (saved) {
                    EventBus.getDefault().post(RouteAddedEvent(clipped))
                    Navigator.openRouteDetail(clipped.rid, clipped.localId)
                    fragment.finishActivity()
                } else {
                    ToastUtils.showToast("截取路线失败")
                }
            })
        })
    }

    /**
     * Removes the points strictly between start and end from the route and saves it.
     */
    fun confirmAdjustRoute() {
        val source = route ?: return
        val all = trackPoints!!
        if (startIndex == 0 && endIndex == all.size - 1) {
            ToastUtils.showToast("请选择要删除的路段")
            return
        }
        val points = all.subList(0, startIndex + 1) + all.subList(endIndex, all.size)
        fragment.showLoadingDialog()
        CallalinConfig.executeTask(Runnable {
            val saved = writeTrack(source, points)
            if (saved) {
                RouteDetailSaver().save(source)
            }
            fragment.runIfAlive(Runnable {
                fragment.dismissLoadingDialog()
                if (saved) {
                    EventBus.getDefault().post(RouteUpdatedEvent(source))
                    fragment.finishActivity()
                } else {
                    ToastUtils.showToast("调整路线失败")
                }
            })
        })
    }

    /**
     * Writes the points as the route's trace file and sets the figures that follow from them.
     */
    private fun writeTrack(target: VygRoute, points: List<VygLatLng>): Boolean {
        val writer = TraceFileWriter()
        if (points.isEmpty() || !writer.appendPoints(points)) {
            return false
        }
        target.routeTrace = writer.tracePath
        target.routeVersion = VygRoute.ROUTE_VERSION_0
        var distance = 0.0
        for (i in 1 until points.size) {
            distance += LocationUtils.greatCircleDistance(points[i - 1].toLatLng(), points[i].toLatLng()) * 1000
        }
        target.distance = distance.toLong()
        target.gpsCount = points.size.toLong()
        target.maxAlt = points.maxOf { it.alt }
        target.minAlt = points.minOf { it.alt }
        target.avgAlt = points.sumOf { it.alt } / points.size
        target.startLat = points.first().lat
        target.startLng = points.first().lng
        target.endLat = points.last().lat
        target.endLng = points.last().lng
        if (points.first().time > 0 && points.last().time > 0) {
            target.startTime = points.first().time * 1000
            target.endTime = points.last().time * 1000
            target.duration = (target.endTime - target.startTime) / 1000
        }
        return true
    }
}
