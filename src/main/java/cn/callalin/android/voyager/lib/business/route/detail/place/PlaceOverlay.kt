/*
 * Keeps a list of place markers for the base place overlay and serves it when the base class asks
 * for the markers inside the visible bounds. Each served marker's selected flag and z-order are
 * recomputed against the base class's selectedMarker by siteId. Both setPlaces and
 * setMarkersEnabled redraw at once through show. Opening a place card also reports the place to
 * the clickPlace callback.
 */
package cn.callalin.android.voyager.lib.business.route.detail.place

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.mark.cluster.HomePlaceMarker
import cn.callalin.android.voyager.lib.business.map.overlay.PlaceOverlay as BasePlaceOverlay
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel

import com.amap.api.maps.model.LatLngBounds

class PlaceOverlay(mapController: AMapController, group: ViewGroup?, private val clickPlace: (PlaceModel) -> Unit) : BasePlaceOverlay(mapController, group) {

    private val markers = ArrayList<HomePlaceMarker>()
    private var markersEnabled = true

    /**
     * Replaces the whole list; a null list leaves no markers.
     */
    fun setPlaces(list: List<PlaceModel>?) {
        markers.clear()
        list?.forEach {
            markers.add(HomePlaceMarker(it))
        }
        show()
    }

    fun setMarkersEnabled(enable: Boolean) {
        markersEnabled = enable
        show()
    }

    override fun getMarksInBounds(visibleBounds: LatLngBounds): List<HomePlaceMarker>? {
        // Returns null rather than an empty list while markers are disabled.
        if (!markersEnabled) {
            return null
        }
        val result = ArrayList<HomePlaceMarker>()
        markers.forEach {
            if (visibleBounds.contains(it.latLng)) {
                val markId = it.place.siteId
                val selectedMark = selectedMarker
                val selectPlaceId = selectedMark?.place?.siteId
                // Example: if the selected marker has siteId 7, the visible marker with siteId 7
                // gets selected and zIndex 1, and the others get -1 so it draws on top. With no
                // selection, none is selected.
                it.selected = selectedMark != null && selectPlaceId == markId
                it.zIndex = if (it.selected) 1.0f else -1.0f
                result.add(it)
            }
        }
        return result
    }

    override fun showCard(placeModel: PlaceModel) {
        // The base card is shown first, then the place is passed to the callback.
        super.showCard(placeModel)
        clickPlace(placeModel)
    }
}
