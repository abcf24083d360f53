/*
 * Keeps the overlays drawn on the map in a map keyed by overlay id, so each id has at most one
 * live overlay. The show methods reuse the overlay already held for their id, or create and
 * register one, and then show it. Registering a new overlay under a taken id hides the old one
 * first. clearRoutes and clearAll hide overlays as they drop them.
 */
package cn.callalin.android.voyager.lib.business.map.controller

import android.content.Context
import android.view.ViewGroup
import cn.callalin.android.voyager.lib.business.home.map.PointOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.LocOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.MapOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.OverlayId
import cn.callalin.android.voyager.lib.business.map.overlay.PlaceOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlayOptions

internal class OverlayManager(
        private val context: Context,
        private val mapController: AMapController
) {
    private var overlays: MutableMap<String, MapOverlay> = HashMap()

    fun showPoints(reloadOnCreate: Boolean, needReload: Boolean = false) {
        var overlay = overlays[OverlayId.Points.id]
        // An existing entry under the points id is cast to PointOverlay, and only its reload flag
        // is updated.
        if (overlay == null) {
            overlay = PointOverlay(mapController, reloadOnCreate)
            registerOverlay(overlay)
        } else {
            (overlay as PointOverlay).setNeedReload(needReload)
        }
        overlay.show()
    }

    fun addOverlay(params: RouteOverlayOptions): RouteOverlay {
        val overlay = RouteOverlay(mapController, params)
        overlay.show()
        registerOverlay(overlay)
        return overlay
    }

    fun clearRoutes() {
        val iterator = overlays.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the map.
            if (entry.value is RouteOverlay) {
                entry.value.hide()
                iterator.remove()
            }
        }
    }

    fun showLocation(visible: Boolean = true) {
        var overlay = overlays[OverlayId.Loc.id]
        if (overlay == null) {
            // visible only matters when the overlay is first created; an existing overlay is
            // simply shown again.
            overlay = LocOverlay(mapController, visible)
            registerOverlay(overlay)
        }
        overlay.show()
    }

    fun showPlaces(
            group: ViewGroup?,
    ) {
        var overlay = overlays[OverlayId.Place.id]
        if (overlay == null) {
            overlay = PlaceOverlay(mapController, group)
            registerOverlay(overlay)
        }
        overlay.show()
    }

    val placeOverlay: PlaceOverlay?
        get() {
            // Null when no overlay is registered under the place id or when that entry isn't a
            // PlaceOverlay.
            return overlays[OverlayId.Place.id].let { if (it is PlaceOverlay) it else null }
        }

    fun registerOverlay(overlay: MapOverlay?) {
        if (overlay == null) {
            return
        }
        if (overlays.containsKey(overlay.getOverlayId())) {
            overlays[overlay.getOverlayId()]?.run {
                this.hide()
            }
        }
        overlays[overlay.getOverlayId()] = overlay
    }

    fun clearAll() {
        for (entry in overlays.entries) {
            entry.value.hide()
        }
        overlays.clear()
    }
}
