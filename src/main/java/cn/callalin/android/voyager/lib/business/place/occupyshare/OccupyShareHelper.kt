/*
 * Gathers the data for a route's share image. setRoute optionally shows a loading dialog, then
 * runs a background task that loads the route's track, reverse-geocodes the track's first and last
 * points into start and end place names, and posts everything back to the fragment. route and
 * track are stored in fields, and buildCityNames reads track, so it must run after the track is
 * loaded. Every call back to the fragment goes through ToastUtils.post and is guarded against a
 * destroyed or detached fragment.
 */
package cn.callalin.android.voyager.lib.business.place.occupyshare

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.framework.model.VygRoute

class OccupyShareHelper(var view: OccupyShareFragment?) {

    private var route: VygRoute? = null
    private var track: TrackModel? = null

    fun setRoute(route: VygRoute, showLoading: Boolean = true) {
        if (showLoading) {
            ToastUtils.post {
                // When view is null the check passes, but the view?. call then does nothing.
                if (view == null || !view!!.isDestroyedOrDetached) {
                    view?.showLoadingDialog()
                }
            }
        }
        this.route = route
        CallalinConfig.executeTask {
            // 主要耗时代码
            track = RouteUtils.loadTrack(route)
            // Called after loadTrack because buildCityNames reads the track field that was just
            // set.
            val cityNames = buildCityNames()
            ToastUtils.post {
                if (view == null || !view!!.isDestroyedOrDetached) {
                    // first is the start name and second is the end name; either may be null.
                    view?.showShareImage(route, track, cityNames.first, cityNames.second)
                }
            }
        }
    }

    private fun buildCityNames(): Pair<String?, String?> {
        var startCityName: String? = null
        var endCityName: String? = null
        // With no fragment context, nothing is geocoded and both names come back null.
        val context = view?.context ?: return Pair(startCityName, endCityName)
        val firstPoint = track?.firstPoint
        if (firstPoint != null) {
            val poi = PoiSearchHelper.reverseGeocode(
                context,
                firstPoint.lng,
                firstPoint.lat, false
            )
            if (poi != null) {
                val lastPoint = track?.lastPoint
                if (lastPoint != null) {
                    val poi2 = PoiSearchHelper.reverseGeocode(
                        context,
                        lastPoint.lng,
                        lastPoint.lat, false
                    )
                    // Names are set only when both ends geocode; if either lookup returns null,
                    // both names stay null.
                    if (poi2 != null) {
                        startCityName = poi.cityName
                        // Falls back to the district when the city name is empty, and does the
                        // same for the end point.
                        if (StringUtils.isEmpty(startCityName)) {
                            startCityName = poi.district
                        }
                        endCityName = poi2.cityName
                        if (StringUtils.isEmpty(endCityName)) {
                            endCityName = poi2.district
                        }
                    }
                }
            }
        }
        return Pair(startCityName, endCityName)
    }
}
