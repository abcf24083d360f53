package cn.callalin.android.voyager.lib.business.map.mark.cluster

import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker

/**
 * The overlay behind a ClusterManager: what to place in the visible region, and which clicks it
 * takes.
 */
interface MarkerQuery<T : MarkerItem> {
    fun getMarksInBounds(visibleBounds: LatLngBounds): List<T>?

    fun matches(markerItem: MarkerItem, marker: Marker): Boolean
}
