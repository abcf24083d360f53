/*
 * Supplies the point markers for a clustered map layer and handles taps on them. The
 * ClusterManager is given this object as its MarkerQuery, and getMarksInBounds builds the markers
 * that fall inside the visible bounds. Local points are re-read from the database on each call.
 * Starred points are fetched from the like-list API and cached in starPoints until needReload is
 * set again. Preferences switch each kind on or off, and switching one off also removes its
 * markers from the layer.
 */
package cn.callalin.android.voyager.lib.business.home.map

import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.business.comment.like.LikeListApi
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.mark.MarkType
import cn.callalin.android.voyager.lib.business.map.mark.cluster.ClusterManager
import cn.callalin.android.voyager.lib.business.map.mark.cluster.MarkerItem
import cn.callalin.android.voyager.lib.business.map.mark.cluster.MarkerQuery
import cn.callalin.android.voyager.lib.business.map.mark.cluster.PoiMarker
import cn.callalin.android.voyager.lib.business.map.overlay.MapOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.OverlayId
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.util.PrefsUtils

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker

/**
 * 点标记
 */
class PointOverlay(
        private val mapController: AMapController,
        // 是否可点击
        private val clickEnabled: Boolean) : MarkerQuery<PoiMarker>, MapOverlay {
    private val markLayer = ClusterManager<PoiMarker>(mapController, this)
    /**
     * Cache of starred-point markers, trusted while needReload is false; emptied when the user is
     * signed out, offline, or the star preference is off.
     */
    private val starPoints: MutableList<PoiMarker> = ArrayList()
    /**
     * Starts true so that the first query with starred points enabled fetches them; setNeedReload
     * lets callers force a refetch.
     */
    private var needReload = true
    fun setNeedReload(needReload: Boolean) {
        this.needReload = needReload
    }

    /**
     * Returns a fresh list on each call and never null; local points come straight from the
     * database, while starred points come from the cache.
     */
    override fun getMarksInBounds(visibleBounds: LatLngBounds): List<PoiMarker>? {
        val markers: MutableList<PoiMarker> = ArrayList()
        val mapShowMyPoint = PrefsUtils.getBoolean("key_map_show_my_point", true)
        val mapShowStarPoint = PrefsUtils.getBoolean("key_map_show_star_point", true)
        if (mapShowMyPoint) {
            val myPoints = loadMyPoints()
            for (myPoint in myPoints) {
                // Stored coordinates are converted with toMapLatLng before the bounds check, so
                // the check and the marker use the same converted position.
                val latLng = LatLng(myPoint.lat, myPoint.lng).toMapLatLng()
                if (visibleBounds.contains(latLng)) {
                    markers.add(PoiMarker(
                            MarkType.MY_POINT, latLng, myPoint.localId,
                            myPoint.pid, myPoint.style, myPoint.description))
                }
            }
        } else {
            // Markers already on the layer are removed, not just left out of this result.
            markLayer.removeMarkersOfType(MarkType.MY_POINT)
        }
        if (mapShowStarPoint) {
            loadStarPoints()
            for (starPoint in starPoints) {
                if (visibleBounds.contains(starPoint.latLng)) {
                    markers.add(starPoint)
                }
            }
        } else {
            markLayer.removeMarkersOfType(MarkType.STAR_POINT)
            starPoints.clear()
            // Resetting the flag makes a later switch back on refetch, instead of reading the
            // now-empty cache.
            needReload = true
        }
        return markers
    }

    override fun matches(markerItem: MarkerItem, marker: Marker): Boolean {
        var matches = false
        // Returning false leaves the tap unhandled here, which happens for other marker types and
        // whenever clicks are disabled.
        if (markerItem is PoiMarker && clickEnabled) {
            if (markerItem.type == MarkType.MY_POINT || markerItem.type == MarkType.STAR_POINT) {
                val siteId = markerItem.siteId
                val pid = markerItem.poiId
                Navigator.openPointDetail(siteId, pid)
                matches = true
            }
        }
        return matches
    }

    override fun show() {
        markLayer.scheduleUpdate()
    }

    override fun hide() {
        // Tears down the layer rather than only hiding its markers.
        markLayer.destroy()
    }

    override fun getOverlayId(): String {
        return OverlayId.Points.id
    }

    private fun loadMyPoints(): List<VygPoint> {
        val points: MutableList<VygPoint> = ArrayList()
        if (AccountHelper.isLoggedIn()) {
            // Signed-in users see the points stored for their id on this device, while signed-out
            // users see anonymous points; a null result from the DAO yields an empty list.
            val folders = PointDao.getInstance().findCurrentDeviceRouteByUid(AccountHelper.getCurrentCallalinId())
            if (folders != null) {
                points.addAll(folders)
            }
        } else {
            val folders = PointDao.getInstance().findAnonymousPoints()
            if (folders != null) {
                points.addAll(folders)
            }
        }
        return points
    }

    private fun loadStarPoints() {
        // Starred points need both a signed-in user and a network connection; otherwise the cache
        // is emptied and marked for reload, so the next eligible query fetches again.
        if (AccountHelper.isLoggedIn() && NetworkUtils.isNetworkConnected()) {
            if (needReload) {
                starPoints.clear()
                try {
                    // This is the only network call, and it is made once per reload; its result
                    // replaces the whole cache.
                    val points = LikeListApi().listPoints(1, 100)
                    if (points != null) {
                        for (point in points) {
                            val latLng = point.run{ LatLng(point.lat, point.lng).toMapLatLng() }
                            starPoints.add(PoiMarker(
                                    MarkType.STAR_POINT, latLng,
                                    point.localId, point.pid, point.style, point.description))
                        }
                    }
                    // Set even when the API returns null, so an empty result is kept until
                    // something sets needReload again.
                    needReload = false
                } catch (e: Exception) {
                    // needReload stays true, so the next query retries; the cache may still hold
                    // markers added before the failure.
                    LogUtils.e("MapUtils", e.toString())
                }
            }
        } else {
            starPoints.clear()
            needReload = true
        }
    }
}
