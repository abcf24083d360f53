/*
 * Steps through a route's recorded GPS track on a map, one point at a time, and appends new points
 * to a route. loadRoute fills the shared point list off the UI thread. The select methods then
 * move one anchor marker, the time label and the seek bar to a chosen entry, and keep the current
 * index in step with it. Until the track has loaded, every selection returns false. Adding a point
 * goes through a loading dialog whose task saves the point, queues an upload and posts events.
 */
package cn.callalin.android.voyager.lib.business.route.detail

import android.view.View
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.home.controller.RouteTraceController
import cn.callalin.android.voyager.lib.business.route.detail.fragment.RouteAddPointFragment
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.event.CloseEvent
import cn.callalin.android.voyager.lib.framework.event.PointIndexEvent
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.task.TaskIds
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.task.upload.PointUploadTask
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView
import cn.callalin.android.voyager.lib.framework.widget.SingleSeekBar
import cn.callalin.android.voyager.lib.business.trace.TraceEvent
import cn.callalin.android.voyager.lib.util.DateUtils

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

import de.greenrobot.event.EventBus

class RoutePointController(var fragment: RouteAddPointFragment?) {
    /**
     * Holds the track coordinates from the last loadRoute and stays null until loading finishes,
     * so selection fails and currentPoint is null before then.
     */
    private var points: List<VygLatLng>? = null
    /**
     * The only marker kept, because showPoint removes it before adding the next one so the map
     * shows a single anchor.
     */
    private var marker: Marker? = null
    private var markerOptions: MarkerOptions? = null
    /**
     * Position in points of the shown entry, changed only by a successful showPoint or by the
     * restore steps in selectNext and selectPrevious.
     */
    private var index: Int = 0

    fun loadRoute(route: VygRoute) {
        // Loads the track in the background, then hands it to the fragment on the UI thread
        CallalinConfig.executeTask(Runnable {
            val model = RouteUtils.loadTrack(route)
            points = model?.gpsPoints
            ToastUtils.post(Runnable {
                fragment?.showTrack(model, points?.size ?: 0)
            })
        })
    }

    // Steps forward; the index is restored when there is no next point
    fun selectNext(mapView: MapView) {
        // For example, with 5 points and index 4 this tries 5, showPoint rejects it, and the index
        // goes back to 4.
        index++
        if (!showPoint(mapView, index, true, true)) {
            index--
        }
    }

    // Steps back; the index is restored when there is no previous point
    fun selectPrevious(mapView: MapView) {
        index--
        if (!showPoint(mapView, index, true, true)) {
            index++
        }
    }

    /**
     * Null when the index is out of range or nothing has loaded yet.
     */
    val currentPoint: VygLatLng?
        get() = if (index >= 0 && index < (points?.size ?: 0)) {
            points?.get(index)
        } else null

    fun showAddPointDialog(point: VygPoint) {
        fragment?.activity?.apply {
            LoadingDialogManager(this)
                    .show(AddPointCallback(point), "")
        }
    }

    /**
     * Unlike the step methods, this leaves the camera where it is, and it changes nothing for an
     * out-of-range index.
     */
    fun selectPoint(mapView: MapView, index: Int, smooth: Boolean): Boolean {
        return showPoint(mapView, index, false, smooth)
    }

    private fun showPoint(mapView: MapView, index: Int, moveCamera: Boolean, smooth: Boolean): Boolean {
        if (index >= 0 && index < (points?.size ?: 0)) {
            marker?.remove()

            val point = points!![index]

            // Stored points are converted to GCJ-02 before they reach the AMap marker and camera.
            val gcj02 = CoordinateTransform.toGcj02(point.lng, point.lat)
            val latLng = LatLng(gcj02?.lat!!, gcj02.lng)
            markerOptions = MarkerOptions()
                    .position(latLng)
            markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__map_icon_anchor))
            // Anchors the icon at its horizontal centre, three quarters of the way down.
            markerOptions?.anchor(0.5f, 0.75f)
            marker = mapView.map.addMarker(markerOptions)
            if (moveCamera) {
                mapView.map.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
            }

            // A time of zero shows a dash placeholder instead of a date.
            if (point.time == 0L) {
                fragment?.view?.apply {
                    findViewById<View>(R.id.tvPointTime)?.apply {
                        (this as DigitFontTextView).text = "————"
                    }
                }
            } else {
                // The stored time is in seconds, so it is multiplied by 1000 for millisecond-based
                // formatting.
                fragment?.view?.apply {
                    findViewById<View>(R.id.tvPointTime)?.apply {
                        (this as DigitFontTextView).text = DateUtils.formatDate(point.time * 1000, "yyyy-MM-dd HH:mm:ss")
                    }
                }
            }
            fragment?.view?.apply {
                // Seek bar progress mirrors the index, and smooth is passed straight through.
                findViewById<View>(R.id.singleSeekBar)?.apply {
                    (this as SingleSeekBar).setProgress(index, smooth)
                }
            }

            // The index is written last, only after the map and views have been updated.
            this.index = index
            return true
        }
        return false
    }

    /**
     * Dialog task that stores a new point on its route; points without isAppend set, or without a
     * route, are left untouched.
     */
    private class AddPointCallback(private val point: VygPoint) : LoadingDialogManager.Task {
        override fun run() {
            point.route?.apply {
                if (point.isAppend) {
                    point.rid = localId
                    point.isCurrentDevice = true
                    point.localHighVersion = true
                    point.setUser()
                    // A positive return value from save counts as success.
                    val success = PointDao.getInstance().save(point) > 0
                    TaskManager.getInstance().addTask(PointUploadTask(TaskIds.pointId(point), null, point))
                    if (success) {
                        // The route's point count and stored record are updated only after a
                        // successful save.
                        pointCount++
                        RouteDao.getInstance().updateRouteRecord(this)
                        EventBus.getDefault().post(CloseEvent())
                        EventBus.getDefault().post(PointIndexEvent(point, 0))

                        // A trace refresh is requested only when the trace is showing and the
                        // route, freshly read from the database, is marked as a trace.
                        if (RouteTraceController.isShowTrace()) {
                            val route1 = RouteDao.getInstance().getRouteByLocalId(localId)
                            if (route1 != null && route1.isTrace) {
                                EventBus.getDefault().post(TraceEvent(true, null))
                            }
                        }
                    } else {
                        // On failure only a toast is shown.
                        ToastUtils.showToast("添加打点失败")
                    }
                }
            }
        }
    }

}
