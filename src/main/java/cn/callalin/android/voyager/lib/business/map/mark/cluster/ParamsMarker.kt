/*
 * Wraps marker parameters as a clustered item whose marker comes from the shared helper. It can
 * optionally swap in a bubble view as the icon. There is no equals override, so each instance
 * matches only itself, and a new instance is always redrawn.
 */
package cn.callalin.android.voyager.lib.business.map.mark.cluster

import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.mark.MarkType
import cn.callalin.android.voyager.lib.business.map.mark.MarkerView
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker

class ParamsMarker(
    type: MarkType,
    private val params: MapHelper.MarkerParams,
    val payload: Any?,
    var useBubble: Boolean = false
) : MarkerItem(type, LatLng(params.lat, params.lng).toMapLatLng()) {

    override fun createMarker(mapView: MapView): Marker {
        val marker = MapHelper.createMarker(mapView.context, mapView.map, params)
        if (useBubble) {
            MarkerView(mapView.context, null).run {
                bindData(MarkerView.MarkerData(params.status, params.number, params.index, params.snippet))
                // The bubble supplies its own horizontal anchor, while the vertical anchor is kept
                // from the helper's marker.
                val anchorU = applyCompactLayout(useBubble)
                marker.setIcon(BitmapDescriptorFactory.fromView(this))
                marker.setAnchor(anchorU, marker.anchorV)
            }
        }
        // Applied after the icon work so the item's zIndex overrides whatever the helper set.
        marker.zIndex = zIndex
        return marker
    }
}
