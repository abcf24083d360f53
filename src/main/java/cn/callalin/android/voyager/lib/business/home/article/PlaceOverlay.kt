/*
 * Shows a set of places as markers on the home map and reacts to marker taps. setPlaces replaces
 * the marker items and passes them to markerManager. getMarksInBounds returns the full list
 * whatever the bounds are. matches centers the map on a tapped home place marker and shows its
 * card.
 */
package cn.callalin.android.voyager.lib.business.home.article

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.mark.cluster.HomePlaceMarker
import cn.callalin.android.voyager.lib.business.map.mark.cluster.MarkerItem
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker

class PlaceOverlay(mapController: AMapController, cardRootView: ViewGroup)
    : cn.callalin.android.voyager.lib.business.map.overlay.PlaceOverlay(mapController, cardRootView) {
    private val markerItems = mutableListOf<HomePlaceMarker>()

    fun setPlaces(list: List<PlaceModel>?) {
        markerItems.clear()
        // A null list leaves no markers, because the old items were already cleared.
        list?.forEach {
            markerItems.add(HomePlaceMarker(it, true, 1F))
        }

        // Camera updates are switched off before updateItems, so loading markers does not move the
        // camera.
        markerManager.cameraUpdateEnabled = false
        markerManager.updateItems(markerItems)
    }

    fun getMarkers(): List<Marker> {
        return markerManager.getMarkers()
    }

    /**
     * The bounds are ignored, so every marker item counts as visible.
     */
    override fun getMarksInBounds(visibleBounds: LatLngBounds): MutableList<HomePlaceMarker>? {
        return markerItems
    }

    /**
     * Only HomePlaceMarker items are handled, by centering on the tapped marker and showing its
     * place card; any other item returns false.
     */
    override fun matches(markerItem: MarkerItem, marker: Marker): Boolean {
        var result = false
        if (markerItem is HomePlaceMarker) {
            // 移动到点击的Marker位置
            mapController.aMap.moveCamera(CameraUpdateFactory.newLatLng(marker.position))
            // 显示地点信息
            showCard(markerItem.place)

            result = true
        }
        return result
    }
}
