/*
 * Shows a navigation route on an AMap through a RouteOverlay, plus a separate guide polyline from
 * the current location to the track's last point. showRoute must run first, because it stores that
 * last point and builds the route overlay; until then updateGuideLine draws nothing. Clicks on
 * route nav-point markers open that point's detail.
 */
package cn.callalin.android.voyager.lib.business.nav.run.base.overlay

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.mark.MarkItem
import cn.callalin.android.voyager.lib.business.map.mark.MarkType
import cn.callalin.android.voyager.lib.business.map.overlay.MapOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.OverlayId
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlayOptions
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.toWgsVygLatLng
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline

class NavRouteOverlay(private val mapController: AMapController) : MapOverlay, AMap.OnMarkerClickListener {
    private val aMap: AMap = mapController.aMap
    private var overlayHolder: RouteOverlay? = null
    private var guideLine: Polyline? = null
    private var lastPoint: LatLng? = null

    /**
     * 显示路线
     */
    fun showRoute(route: VygRoute, trackModel: TrackModel) {
        // trackModel.lastPoint must not be null, or the !! throws. This point is the fixed far end
        // of every guide line.
        lastPoint = trackModel.lastPoint!!.toWgsVygLatLng().toLatLng()
        // Any previous route overlay is hidden before it is replaced, so only one route is drawn.
        overlayHolder?.hide()
        overlayHolder = RouteOverlay(
            mapController = mapController,
            params = RouteOverlayOptions(route, trackModel).apply {
                setIconVisible(false)
                setFillColor(R.drawable.vyg__line_arrow_green)
                setStrokeColor(R.drawable.vyg__line_arrow_green_dot)
                setWidth(8f)
                setMarkerClickListener(this@NavRouteOverlay)
            }
        )
        show()
    }

    /**
     * 更新引导线
     */
    fun updateGuideLine() {
        // The old line is removed first, so at most one guide line is drawn. If no location is
        // known, the line is removed and nothing replaces it.
        guideLine?.remove()
        if (lastPoint != null) {
            val location = LocationService.getInstance().lastLocation ?: return
            // The location is converted to GCJ-02 before drawing, while lastPoint is used as
            // stored.
            val currentLatLng = CoordinateTransform.toGcj02(location.lng, location.lat).toLatLng()
            guideLine = aMap.addPolyline(
                MapHelper.createPolylineOptions(R.drawable.vyg__line_arrow_yellow_dot, 8f, 8f)
                    .add(currentLatLng)
                    .add(lastPoint)
            )
        }
    }

    override fun show() {
        overlayHolder?.show()
    }

    /**
     * show does not redraw the guide line; it comes back only through updateGuideLine.
     */
    override fun hide() {
        guideLine?.remove()
        overlayHolder?.hide()
    }

    override fun getOverlayId(): String = OverlayId.Nav.id

    override fun onMarkerClick(marker: Marker): Boolean {
        // Markers without a MarkItem object are not handled, and returning false leaves the click
        // to the map.
        val markItem = marker.`object` as? MarkItem ?: return false
        if (markItem.type == MarkType.ROUTE_NAV_POINT) {
            (markItem.value as? VygPoint)?.let {
                Navigator.openPointDetail(it.pid, it.localId)
                // Returning true consumes the click, which happens only for a ROUTE_NAV_POINT
                // marker whose value is a VygPoint.
                return true
            }
        }
        return false
    }
}
