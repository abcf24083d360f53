package cn.callalin.android.voyager.lib.business.nav.run

import cn.callalin.android.voyager.lib.business.nav.run.base.model.DeviationDirection
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavPoint
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavState
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavVoicePoint
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.framework.model.VygGpsDetail
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.model.VygVoicePoint
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng

/**
 * State and arithmetic of navigating along a route: which route is being navigated, the route
 * turned into navigation data (points with their distance from the start, the route's own points
 * and voice prompts placed on it), and each new position matched against it (nearest point, how
 * far off and on which side, arrival).
 */
object NavRunChecker {
    /** Off the route by more than this many metres counts as deviating. */
    private const val DEVIATION_METERS = 50f
    /** Within this many metres of the last point counts as arrived. */
    private const val ARRIVE_METERS = 25f

    @Volatile
    private var running = false
    @Volatile
    private var prepared = false
    private var localId = -1L
    private var rid = -1L

    /** A navigation starts for the route with these ids (-1 when it is no saved route). */
    @JvmStatic
    fun setRouteIds(localId: Long, rid: Long) {
        this.localId = localId
        this.rid = rid
        running = true
    }

    @JvmStatic
    fun reset() {
        running = false
        prepared = false
        localId = -1L
        rid = -1L
    }

    @JvmStatic
    fun isNavigating() = running

    @JvmStatic
    fun isRunning() = running

    /** Whether the route with these ids is the one being navigated. */
    @JvmStatic
    fun isRunning(localId: Long, rid: Long) =
            running && (localId > 0 && localId == this.localId || rid > 0 && rid == this.rid)

    /** Settings and background prompts apply only while navigating. */
    @JvmStatic
    fun isAllowed() = running

    /** The navigation data has been prepared (points and prompts placed on the route). */
    @JvmStatic
    fun isAvailable() = running && prepared

    /**
     * The route's track as navigation data: every track point with its distance from the start.
     * With prepareNow the route's points and the voice prompts are placed on it at once.
     */
    @JvmStatic
    fun convertNavData(route: VygRoute, trackModel: TrackModel, voicePoints: List<VygVoicePoint>, prepareNow: Boolean): NavState {
        val gpsList = ArrayList<VygGpsDetail>()
        var distance = 0f
        var last: VygLatLng? = null
        for (point in trackModel.gpsPoints) {
            if (last != null) {
                distance += distance(last.lat, last.lng, point.lat, point.lng)
            }
            val detail = VygGpsDetail(point.lat, point.lng)
            detail.distance = distance
            gpsList.add(detail)
            last = point
        }
        val navState = NavState(route, trackModel, gpsList)
        navState.voicePoints = voicePoints.map { NavVoicePoint(it) }
        if (prepareNow) {
            place(navState)
        }
        return navState
    }

    /** Places the route's points and the voice prompts on the track (run off the main thread). */
    @JvmStatic
    fun prepare(navData: NavState) {
        place(navData)
        prepared = true
    }

    private fun place(navData: NavState) {
        val gpsList = navData.gpsList
        if (gpsList.isEmpty()) {
            navData.points = ArrayList()
            return
        }
        navData.points = (navData.route.points ?: emptyList()).map { point ->
            val navPoint = NavPoint(point)
            navPoint.index = nearestIndex(point.lat, point.lng, gpsList, 0)
            navPoint.routeDistance = gpsList[navPoint.index].distance
            navPoint
        }.sortedBy { it.index }
        navData.voicePoints?.forEach {
            it.index = nearestIndex(it.voicePoint.lat, it.voicePoint.lng, gpsList, 0)
            it.distance = gpsList[it.index].distance
        }
    }

    /** Matches a new position against the route. */
    @JvmStatic
    fun check(navData: NavState, location: VygLocation) {
        navData.location = location
        navData.speed = location.speed
        navData.bearing = location.bearing
        val gpsList = navData.gpsList
        if (gpsList.isEmpty()) return
        val index = findNearestPointIndex(location, gpsList, 0)
        navData.currentIndex = index
        navData.nextPointIndex = Math.min(index + 1, gpsList.size - 1)
        val nearest = gpsList[index]
        navData.deviationDistance = distance(location.lat, location.lng, nearest.lat, nearest.lng)
        navData.deviating = navData.deviationDistance > DEVIATION_METERS
        // The side is taken against the leg through the nearest point, in the route's direction.
        val from = gpsList[if (index + 1 < gpsList.size) index else Math.max(index - 1, 0)]
        val to = gpsList[if (index + 1 < gpsList.size) index + 1 else index]
        navData.deviationDirection = if (navData.deviating)
            deviationDirection(location.lng, location.lat, from.lng, from.lat, to.lng, to.lat)
        else DeviationDirection.Default
        val end = gpsList[gpsList.size - 1]
        navData.arrived = distance(location.lat, location.lng, end.lat, end.lng) < ARRIVE_METERS
    }

    /** The index of the point nearest to the location, from start on. */
    @JvmStatic
    fun findNearestPointIndex(location: VygLocation, points: List<VygLatLng>, start: Int): Int =
            nearestIndex(location.lat, location.lng, points, start)

    private fun nearestIndex(lat: Double, lng: Double, points: List<VygLatLng>, start: Int): Int {
        var best = Math.max(0, Math.min(start, points.size - 1))
        var bestDistance = Float.MAX_VALUE
        for (i in best until points.size) {
            val d = distance(lat, lng, points[i].lat, points[i].lng)
            if (d < bestDistance) {
                bestDistance = d
                best = i
            }
        }
        return best
    }

    /**
     * Which side of the line from (x1, y1) to (x2, y2) the point (x, y) lies on, looking along the
     * line; Default when it lies on the line.
     */
    @JvmStatic
    fun deviationDirection(x: Double, y: Double, x1: Double, y1: Double, x2: Double, y2: Double): DeviationDirection {
        val cross = (x2 - x1) * (y - y1) - (y2 - y1) * (x - x1)
        return when {
            cross > 0 -> DeviationDirection.Left
            cross < 0 -> DeviationDirection.Right
            else -> DeviationDirection.Default
        }
    }

    private fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Float =
            AMapUtils.calculateLineDistance(LatLng(lat1, lng1), LatLng(lat2, lng2))
}
