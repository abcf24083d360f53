/*
 * Common base for clustered items: type drives removal by type, latLng drives spacing, and zIndex
 * drives ordering.
 */
package cn.callalin.android.voyager.lib.business.map.mark.cluster

import cn.callalin.android.voyager.lib.business.map.mark.MarkType
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker

abstract class MarkerItem(
    val type: MarkType,
    val latLng: LatLng,
    var zIndex: Float = -1f
) {

    abstract fun createMarker(mapView: MapView): Marker
}
