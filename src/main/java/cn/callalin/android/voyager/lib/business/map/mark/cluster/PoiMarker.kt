/*
 * Describes a point of interest as a clustered item, drawn through the shared helper as a
 * single-point marker. The label is shown as the snippet and the icon style is passed as the
 * index. Equality decides when the cluster manager keeps an existing marker.
 */
package cn.callalin.android.voyager.lib.business.map.mark.cluster

import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.mark.MarkType
import cn.callalin.android.voyager.lib.business.map.mark.MarkerStatus
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import java.util.Objects

class PoiMarker(
    type: MarkType,
    latLng: LatLng,
    val poiId: Long,
    val siteId: Long,
    private val iconStyle: Int,
    private val label: String?
) : MarkerItem(type, latLng) {

    override fun createMarker(mapView: MapView): Marker {
        // Passes needConvert as false along with the stored latLng, and null as the last argument.
        return MapHelper.createMarker(mapView.context,
            mapView.map,
            MapHelper.MarkerParams(latLng.latitude, latLng.longitude)
                .setIndex(iconStyle)
                .setSnippet(label)
                .setStatus(MarkerStatus.SINGLE_POINT)
                .setNeedConvert(false),
            null)
    }

    override fun equals(other: Any?): Boolean {
        // Identity matches on poiId, or on siteId when it is positive. For example, poiIds 1 and 2
        // that share siteId 7 are equal if their position, style and label match, while with
        // siteId 0 only poiId counts.
        return other is PoiMarker
                && (other.poiId == poiId || other.siteId > 0L && other.siteId == siteId)
                && other.latLng.latitude == latLng.latitude
                && other.latLng.longitude == latLng.longitude
                && other.iconStyle == iconStyle
                && other.label == label
    }

    override fun hashCode(): Int {
        // Built only from fields that equal items must share, so hashing stays consistent with
        // equals.
        return Objects.hash(iconStyle, label)
    }
}
