/*
 * Gathers what the route trace share screen needs on a background task, then tells the fragment to
 * start. showAltitudeMarker loads the route and its points when absent, thins large point lists,
 * places the altitude marker at the highest point, builds per-point details with cumulative
 * distance and reverse geocodes the start and end, setting isFinished last. cacheMapTiles
 * separately preloads tile thumbnails for a bounding box and then asks the fragment to begin
 * delayed play. Both tasks hand their fragment call to ToastUtils.post and reach the fragment only
 * through a weak reference, skipping it when it is gone, destroyed or detached.
 */
package cn.callalin.android.voyager.lib.business.route.share.trace.presenter

import android.os.Build
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.tile.TileMath
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteApi
import cn.callalin.android.voyager.lib.business.route.share.trace.RouteTraceShareFragment
import cn.callalin.android.voyager.lib.business.route.share.trace.overlay.AltitudeMarker
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.imageload.BitmapLoader
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform
import cn.callalin.android.voyager.lib.framework.model.VygGpsDetail
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.TileCacheFiles
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.maps.AMapUtils
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class RouteTracePresenter(fragment: RouteTraceShareFragment) {

    /**
     * route and gpsList can be prefilled through setRouteData, in which case showAltitudeMarker
     * skips loading them.
     */
    var route: VygRoute? = null
    var gpsList: List<VygLatLng>? = null
    var addressPair: Pair<String?, String?>? = null

    /**
     * Set only after every loading step succeeds; stays false if any step throws.
     */
    var isFinished = false

    val mapAnimationMs = 400L
    val zoomDurationMs = 300L
    val tiltDurationMs = 300L
    /** 播放轨迹用时 */
    val totalDurationMs = 7800L - zoomDurationMs - tiltDurationMs
    val shareDelayMs = 2000L

    /**
     * Throws when gpsDetails is empty, i.e. before showAltitudeMarker succeeds or when the point
     * list was empty.
     */
    val firstGpsDetail: VygGpsDetail
        get() = gpsDetails[0]

    /**
     * Appended to, never cleared, so running showAltitudeMarker twice adds every detail a second
     * time.
     */
    val gpsDetails: MutableList<VygGpsDetail> = ArrayList()

    fun setRouteData(route: VygRoute, routeSourceList: List<VygLatLng>) {
        this.route = route
        this.gpsList = routeSourceList
    }

    fun showAltitudeMarker(localId: Long, routeId: Long, altMarker: AltitudeMarker) {
        CallalinConfig.executeTask(object : Runnable {
            override fun run() {
                try {
                    // Tries the local database by both ids first and only on a null result fetches
                    // the route from RouteApi by routeId.
                    if (route == null) {
                        route = RouteDao.getInstance().getRouteByIds(localId, routeId)
                        if (route == null) {
                            route = RouteApi().getRoute(routeId)
                        }
                    }
                    // Derived from the route only when empty; a list given through setRouteData is
                    // kept.
                    if (CollectionUtils.isEmpty(gpsList)) {
                        gpsList = RouteUtils.routePoints(route)
                    }

                    // 轨迹点不少于10000个时，抽稀到约5000个点
                    val sampledList = thinGpsList(gpsList!!)

                    // 海拔标签
                    val tracePoint = buildAltitudeMarker(route!!.maxAlt.roundToInt(), sampledList)
                    if (tracePoint != null) {
                        altMarker.setPoint(tracePoint)
                        altMarker.buildIcons()
                    }

                    // Built from the same thinned list as the marker, so the marker's index
                    // matches positions in gpsDetails.
                    gpsDetails.addAll(buildGpsDetails(route!!, sampledList))

                    if (CollectionUtils.isNotEmpty(sampledList)) {
                        addressPair = resolveCityNames(sampledList.first(), sampledList.last())
                    }

                    isFinished = true
                } catch (e: Exception) {
                    LogUtils.error("RouteTraceSharePresenter", e.message)
                    ToastUtils.showToast(CallalinConfig.getContext().getString(R.string.vyg__network_action_error))
                    return
                }

                cn.callalin.android.core.utils.ToastUtils.post(object : Runnable {
                    override fun run() {
                        // The fragment is held weakly, so a closed screen can be collected and is
                        // then skipped here.
                        val shareFragment = fragmentRef.get()
                        if (shareFragment == null || shareFragment.isDestroyedOrDetached) {
                            return
                        }
                        shareFragment.startTrace()
                    }
                })
            }
        })
    }

    /**
     * Returns (null, null) unless both ends reverse geocode; each name falls back to the district
     * when cityName is empty.
     */
    private fun resolveCityNames(start: VygLatLng?, end: VygLatLng?): Pair<String?, String?> {
        var from: String? = null
        var to: String? = null
        if (start != null) {
            val fromPoi = PoiSearchHelper.reverseGeocode(CallalinConfig.getContext(), start.lng, start.lat, false)
            if (fromPoi != null && end != null) {
                val toPoi = PoiSearchHelper.reverseGeocode(CallalinConfig.getContext(), end.lng, end.lat, false)
                if (toPoi != null) {
                    from = fromPoi.cityName
                    if (StringUtils.isEmpty(from)) {
                        from = fromPoi.district
                    }
                    to = toPoi.cityName
                    if (StringUtils.isEmpty(to)) {
                        to = toPoi.district
                    }
                }
            }
        }
        return (from to to)
    }

    /**
     * routeMaxAlt is the route's rounded maximum altitude, passed through to the marker. The
     * marker sits on the first point with the highest altitude. Returns null when the list is
     * empty or no altitude is above zero.
     */
    private fun buildAltitudeMarker(routeMaxAlt: Int, list: List<VygLatLng>): AltitudeMarker.TracePoint? {
        // Starting maxAlt at 0.0 with a strict > means only positive altitudes count and a tie
        // keeps the earliest point.
        var index = 0
        var maxAlt = 0.0
        var p: VygLatLng? = null
        for ((j, it) in list.withIndex()) {
            if (it.alt > maxAlt) {
                index = j
                maxAlt = it.alt
                p = it
            }
        }

        if (p != null && maxAlt > 0) {
            val context = CallalinConfig.getContext()
            val poi = PoiSearchHelper.reverseGeocode(context, p.lng, p.lat, false)
            // The marker position is converted with CoordinateTransform.toGcj02, while the reverse
            // geocode uses the point's own coordinates.
            val point = CoordinateTransform.toGcj02(p.lng, p.lat)
            // Strips every 市 from the city name before it goes on the marker.
            val city = poi?.cityName?.replace("市", "", false)
            return AltitudeMarker.TracePoint(index, routeMaxAlt, point.lng, point.lat, city)
        }
        return null
    }

    private fun thinGpsList(list: List<VygLatLng>): List<VygLatLng> {
        if (CollectionUtils.isNotEmpty(list) && list.size >= 10000) {
            // Integer step, e.g. 12,000 points give step 2, keeping indices 0, 2, …, 11,998 plus
            // the last index 11,999, so 6,001 points; lists under 10,000 are returned unchanged.
            val i = list.size / 5000
            val l = list.mapIndexedNotNull { j, it ->
                if (j == list.size - 1 || j % i == 0) {
                    it
                } else {
                    null
                }
            }
            return l.toMutableList()
        }
        return list
    }

    /**
     * Distances are cumulative straight-line metres between converted points; the first point
     * keeps VygGpsDetail's own default, and a one-point list gets route.distance because its only
     * index is also the last.
     */
    private fun buildGpsDetails(route: VygRoute, list: List<VygLatLng>?): List<VygGpsDetail> {
        val gpsDetails: MutableList<VygGpsDetail> = mutableListOf()

        var lastDetail: VygGpsDetail? = null
        list?.forEachIndexed { index, it ->
            val point = CoordinateTransform.toGcj02(it.lng, it.lat)
            val detail = VygGpsDetail(point.lat, point.lng)
            detail.alt = it.alt
            detail.time = it.time
            detail.bearing = it.bearing
            detail.speed = it.speed

            // E.g. with a 1000 m route whose segments add up to 1040 m, middle points are capped
            // at 1000 and the last point is set to 1000 regardless.
            if (index == list.size - 1) {
                detail.distance = route.distance.toFloat()
            } else if (lastDetail != null) {
                val distance = AMapUtils.calculateLineDistance(point.toLatLng(), lastDetail!!.toLatLng())
                detail.distance = distance + lastDetail!!.distance
                if (route.distance > 0 && detail.distance > route.distance) {
                    detail.distance = route.distance.toFloat()
                }
            }
            gpsDetails.add(detail)
            lastDetail = detail
        }
        return gpsDetails
    }

    private val fragmentRef = WeakReference(fragment)

    fun cacheMapTiles(topLeft: VygLatLng, bottomRight: VygLatLng, zoom: Int) {
        CallalinConfig.executeTask(object : Runnable {
            override fun run() {
                // Thumbnail width passed to BitmapLoader for each tile file.
                val width = 50
                // Tiles are preloaded only on API 23 and above; older devices go straight to
                // startDelayedPlay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val set = TileMath.tilesInExpandedBounds(topLeft, bottomRight, zoom)
                    if (CollectionUtils.isNotEmpty(set)) {
                        for (tile in set) {
                            val file = TileCacheFiles.getGoogleTileFile(tile.x, tile.y, tile.zoom)
                            // The loaded thumbnail is discarded; the call is made only for its
                            // loading work.
                            BitmapLoader.loadThumbnail(file.absolutePath, width)
                        }
                    }
                }

                // The fragment is told to start delayed play whether or not any tile loaded.
                cn.callalin.android.core.utils.ToastUtils.post(object : Runnable {
                    override fun run() {
                        val shareFragment = fragmentRef.get()
                        if (shareFragment == null || shareFragment.isDestroyedOrDetached) {
                            return
                        }
                        shareFragment.startDelayedPlay()
                    }
                })
            }
        })
    }
}
