/*
 * Draws a home-screen place as a marker whose icon is a snapshot of an inflated layout. The
 * position comes from the place's geoPoint, with 0.0 used for any missing coordinate, and is then
 * converted with toMapLatLng. The selected flag switches the layout between a rounded cover image
 * and a small icon, and it also sets zIndex. Equality combines siteId and selected, so the cluster
 * manager redraws a place whenever its selection changes.
 */
package cn.callalin.android.voyager.lib.business.map.mark.cluster

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.mark.MarkType
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.framework.imageload.BitmapLoader
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.framework.widget.StrokeTextView
import cn.callalin.android.voyager.lib.util.BitmapProcessor.BitmapRounder
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

class HomePlaceMarker(
    val place: PlaceModel,
    var selected: Boolean = false,
    zIndex: Float = -1f
) : MarkerItem(MarkType.HOME_PLACE, LatLng(place.geoPoint?.lat ?: 0.0, place.geoPoint?.lng ?: 0.0).toMapLatLng(), zIndex) {

    /**
     * Holds the last marker that createMarker added, or null before the first call.
     */
    var marker: Marker? = null
        private set

    override fun createMarker(mapView: MapView): Marker {
        // Must come before the options are built, because createView resets zIndex from selected
        // and the options then read that value.
        val view = createView()
        val options = MarkerOptions().apply {
            position(latLng)
            icon(BitmapDescriptorFactory.fromView(view))
            zIndex(this@HomePlaceMarker.zIndex)
            anchor(0.5f, 0.6136363636363636f)
        }
        return mapView.map.addMarker(options).also {
            marker = it
        }
    }

    /**
     * The bitmap loader returns a result directly, so each image load happens inside this call.
     */
    fun createView(): View {
        val view = View.inflate(CallalinConfig.getContext(), R.layout.vyg__home_place_marker, null)
        if (selected) {
            view.findViewById<FrameLayout>(R.id.selectedFl).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.iconIv).visibility = View.GONE
            zIndex = 1f

            var cover = BitmapLoader.loadThumbnailWithFormat(
                RouteMediaHelper.resolveUrl(place.cover),
                100,
                Bitmap.CompressFormat.PNG
            )
            // A failed cover load falls back to a bundled drawable, so a selected place always
            // shows an image.
            if (cover == null) {
                cover = BitmapFactory.decodeResource(
                    CallalinConfig.getContext().resources,
                    R.drawable.vyg__home_place_failed_icon
                )
            }

            cover = BitmapRounder.round(cover)
            view.findViewById<ImageView>(R.id.coverIv).setImageBitmap(cover)
        } else {
            view.findViewById<FrameLayout>(R.id.selectedFl).visibility = View.GONE
            view.findViewById<ImageView>(R.id.iconIv).visibility = View.VISIBLE
            zIndex = -1f

            // When the icon fails to load, iconIv keeps whatever the layout already gives it.
            BitmapLoader.loadThumbnailWithFormat(
                RouteMediaHelper.resolveUrl(place.icon),
                100,
                Bitmap.CompressFormat.PNG
            )?.also {
                view.findViewById<ImageView>(R.id.iconIv).setImageBitmap(it)
            }
        }

        view.findViewById<StrokeTextView>(R.id.titleTv).text = place.title
        return view
    }

    override fun equals(other: Any?): Boolean {
        // Two items for the same site with different selection are unequal, which makes the
        // cluster manager replace the shown marker.
        return other is HomePlaceMarker
                && place.siteId == other.place.siteId
                && selected == other.selected
    }

    override fun hashCode(): Int {
        // Uses only siteId, which equal items always share, so hashing stays consistent with
        // equals.
        return place.siteId.hashCode()
    }
}
