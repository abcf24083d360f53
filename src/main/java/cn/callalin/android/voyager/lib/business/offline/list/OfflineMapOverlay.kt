/*
 * Keeps its own list of HomePlaceMarker built from PlaceModel values and gives the PlaceOverlay
 * base the markers that lie inside the requested bounds. setPlaces replaces that list and asks the
 * marker manager to redraw, while showPlace appends one marker before the base class handles the
 * place.
 */
package cn.callalin.android.voyager.lib.business.offline.list

import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.mark.cluster.HomePlaceMarker
import cn.callalin.android.voyager.lib.business.map.overlay.PlaceOverlay
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import com.amap.api.maps.model.LatLngBounds

class OfflineMapOverlay(mapController: AMapController) : PlaceOverlay(mapController, null) {
    private val markers = ArrayList<HomePlaceMarker>()

    /**
     * A null list clears all markers. The update is only scheduled, so the map redraws on the
     * marker manager's next pass.
     */
    fun setPlaces(places: List<PlaceModel>?) {
        markers.clear()
        places?.forEach {
            markers.add(HomePlaceMarker(it))
        }
        markerManager.scheduleUpdate()
    }

    override fun showPlace(place: PlaceModel) {
        // Appends without checking for an existing marker of the same place; only setPlaces clears
        // the list.
        markers.add(HomePlaceMarker(place))
        super.showPlace(place)
    }

    /**
     * Builds a new list on every call and never returns null; markers outside the bounds are left
     * untouched.
     */
    override fun getMarksInBounds(bounds: LatLngBounds): List<HomePlaceMarker>? {
        val hitMarkers = mutableListOf<HomePlaceMarker>()
        markers.forEach { marker ->
            if (bounds.contains(marker.latLng)) {
                // Selection is recomputed on each query from the currently selected marker's
                // siteId. Selected markers get zIndex 1 and the rest -1, so the selected one draws
                // on top.
                marker.selected = marker.place.siteId == selectedMarker?.place?.siteId
                marker.zIndex = if (marker.selected) 1f else -1f
                hitMarkers.add(marker)
            }
        }
        return hitMarkers
    }
}
