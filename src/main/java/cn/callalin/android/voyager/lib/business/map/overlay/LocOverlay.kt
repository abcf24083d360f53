/*
 * Shows saved locations as clustered markers on the map. A ClusterManager is built with this
 * overlay as its MarkerQuery; show() asks it to refresh and hide() destroys it. getMarksInBounds
 * supplies the markers, and a tap on a marker comes back through matches, which opens that
 * location and centres the camera on it.
 */
package cn.callalin.android.voyager.lib.business.map.overlay

import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.mark.cluster.ClusterManager
import cn.callalin.android.voyager.lib.business.map.mark.cluster.LocMarker
import cn.callalin.android.voyager.lib.business.map.mark.cluster.MarkerItem
import cn.callalin.android.voyager.lib.business.map.mark.cluster.MarkerQuery
import cn.callalin.android.voyager.lib.framework.db.dao.VygLocDao
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker

class LocOverlay(private val mapController: AMapController, clickable: Boolean) : MarkerQuery<LocMarker>, MapOverlay {

    private var markerManager: ClusterManager<LocMarker>

    init {
        markerManager = ClusterManager<LocMarker>(mapController, this)
        markerManager.clickable = clickable
    }

    override fun show() {
        markerManager.scheduleUpdate()
    }

    override fun hide() {
        markerManager.destroy()
    }

    override fun getOverlayId(): String {
        return OverlayId.Loc.id
    }

    override fun getMarksInBounds(visibleBounds: LatLngBounds): List<LocMarker>? {
        // Every query reads all stored locations and filters them in memory, so the cost grows
        // with the table size, not with the visible area.
        val list = VygLocDao.listAll()
        return list.mapNotNull {
            // Each point is converted with toMapLatLng before the bounds test, so the comparison
            // is made in map coordinates; mapNotNull drops any point outside the bounds.
            val latLng = LatLng(it.lat, it.lng).toMapLatLng()
            if (visibleBounds.contains(latLng)) {
                LocMarker(it, latLng)
            } else {
                null
            }
        }
    }

    override fun matches(markerItem: MarkerItem, marker: Marker): Boolean {
        if (markerItem is LocMarker) {
            mapController.overlayManager.showLocation(markerItem.loc)
            mapController.amap.moveCamera(CameraUpdateFactory.newLatLng(marker.position))
            // Returning true claims the tap; items of any other type return false and are left for
            // other handling.
            return true
        }
        return false
    }
}
