/*
 * Draws a location as a marker built from a centered snapshot of a label view showing the
 * location's title. Equality treats two items as the same if they share a position or a loc id,
 * and also share a remark. A changed remark therefore makes the cluster manager redraw the marker.
 */
package cn.callalin.android.voyager.lib.business.map.mark.cluster

import android.view.View
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.mark.MarkType
import cn.callalin.android.voyager.lib.framework.model.VygLoc
import cn.callalin.android.voyager.lib.framework.widget.StrokeTextView
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import java.util.Objects

class LocMarker(
    val loc: VygLoc,
    latLng: LatLng
) : MarkerItem(MarkType.LOC, latLng) {

    override fun createMarker(mapView: MapView): Marker {
        val view = View.inflate(mapView.context, R.layout.vyg__map_marker_loc_view, null)
        val nameTv = view.findViewById<StrokeTextView>(R.id.nameTv)
        nameTv.text = loc.title
        val options = MarkerOptions().apply {
            position(latLng)
            icon(BitmapDescriptorFactory.fromView(view))
            zIndex(this@LocMarker.zIndex)
            anchor(0.5f, 0.5f)
        }
        return mapView.map.addMarker(options)
    }

    override fun equals(other: Any?): Boolean {
        // For example, two items at different positions with the same id and remark are equal, but
        // a changed remark makes them unequal.
        return other is LocMarker
                && (other.latLng == latLng || other.loc.id == loc.id)
                && other.loc.remark == loc.remark
    }

    override fun hashCode(): Int {
        // Hashes only the remark, which equal items must share.
        return Objects.hashCode(loc.remark)
    }
}
