/*
 * Places a labelled marker for each article place on the map, fits the camera around them, and
 * keeps at most one marker highlighted at a time. Construction registers this class as the marker
 * click listener, adds markers while collecting their positions into a shared bounds builder, then
 * frames them. showRoute later widens a loaded route's bounds with those same marker bounds.
 * selectedMarker is the one piece of selection state: onMarkerClick sets it only after
 * clearSelection has restored the previous marker's normal icon.
 */
package cn.callalin.android.voyager.lib.business.article.map

import android.graphics.Color
import android.view.View
import android.widget.TextView

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.mark.MarkItem
import cn.callalin.android.voyager.lib.business.map.mark.MarkType
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlayOptions
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView
import cn.callalin.android.voyager.lib.util.DisplayUtils

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

class ArticleMapController(
    val controller: AMapController,
    markerList: List<PlaceModel>?,
    private val onPlaceClick: (PlaceModel) -> Unit,
    val hidePlaceCard: () -> Unit
) : AMap.OnMarkerClickListener {

    /**
     * Marker currently drawn in the selected colour with zIndex 1; null when nothing is selected.
     */
    private var selectedMarker: Marker? = null
    /**
     * Collects the converted position of every marker added; init and showRoute both build from
     * it, so it must be filled before either frames the camera.
     */
    private val boundsBuilder = LatLngBounds.Builder()
    private var routeOverlay: RouteOverlay? = null

    init {
        controller.removeMarkerClickListener(this)
        controller.addMarkerClickListener(this)
        markerList?.forEach {
            addPlaceMarker(it)
        }
        // Frames all collected place positions with 40dp of padding.
        val cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), DisplayUtils.dpToPx(40f))
        moveCamera(cu)
    }

    fun showRoute(route: VygRoute, trackModel: TrackModel) {
        // Hides the previous overlay so only one route is drawn; the reference is then replaced by
        // the new overlay.
        routeOverlay?.hide()
        val overlayOptions = RouteOverlayOptions(route, trackModel).setIconVisible(false)
            .setRouteClickListener { hidePlaceCard() }
        routeOverlay = RouteOverlay(controller, overlayOptions)
        routeOverlay?.loadWithCallback {
            // Runs only after the route has loaded: the route's own bounds are widened with the
            // two corners of the marker bounds, so the camera frames both the route and the
            // places, with uneven padding of 40, 20, 20 and 132dp.
            routeOverlay?.builder?.apply {
                include(boundsBuilder.build().northeast)
                include(boundsBuilder.build().southwest)
                val cu = CameraUpdateFactory.newLatLngBoundsRect(
                    build(),
                    DisplayUtils.dpToPx(40f), DisplayUtils.dpToPx(20f), DisplayUtils.dpToPx(20f), DisplayUtils.dpToPx(132f)
                )
                moveCamera(cu)
            }
        }
    }

    /**
     * Redraws the selected marker in the normal style at zIndex 0; if its tag is not a place, only
     * the reference is dropped.
     */
    fun clearSelection() {
        selectedMarker?.let { marker ->
            val markItem = marker.`object` as? MarkItem
            val place = markItem?.value as? PlaceModel
            if (place != null) {
                marker.setIcon(BitmapDescriptorFactory.fromView(createMarkerView(place, false)))
                marker.zIndex = 0f
            }
        }
        selectedMarker = null
    }

    fun moveCamera(cameraUpdate: CameraUpdate) {
        controller.aMap.moveCamera(cameraUpdate)
        // Cap the zoom level once the camera has settled
        ToastUtils.postDelayed({
            // Falls back to 10 when no camera position is available, so no zoom correction
            // happens; e.g. framing a single place may zoom past 15, and 200ms later it is pulled
            // back to 15.
            val zoom = controller.aMap?.cameraPosition?.zoom ?: 10f
            if (zoom > 15) {
                controller.zoomTo(15f)
            }
        }, 200)
    }

    private fun addPlaceMarker(place: PlaceModel) {
        // Places without a geoPoint get no marker and do not widen the bounds.
        if (place.geoPoint != null) {
            val markerView = createMarkerView(place, false)
            val markerOptions = MarkerOptions().apply {
                // Coordinates go through toMapLatLng first, and this converted position is also
                // what the bounds builder receives.
                val latLng = place.geoPoint!!.run { LatLng(this.lat, this.lng) }.toMapLatLng()
                position(latLng)
                icon(BitmapDescriptorFactory.fromView(markerView))
            }
            val marker = controller.aMap.addMarker(markerOptions)
            // The tag lets onMarkerClick and clearSelection recover the place from a marker.
            marker.`object` = MarkItem(MarkType.ARTICLE_PLACE, place)
            boundsBuilder.include(markerOptions.position)
        }
    }

    /**
     * Inflates a new view on each call; its snapshot becomes the icon, so switching between
     * selected and normal needs a new icon.
     */
    private fun createMarkerView(place: PlaceModel, isSelected: Boolean): View {
        val root = View.inflate(CallalinConfig.getContext(), R.layout.vyg__route_place_big_marker, null)
        val bigNumberTv = root.findViewById<DigitFontTextView>(R.id.bigNumberTv)
        bigNumberTv.visibility = View.GONE
        // Titles longer than 8 characters keep their first 8 plus "...", so a 10-character title
        // shows 8 characters and the dots.
        if (place.title.length > 8) {
            val bigTitleTv = root.findViewById<TextView>(R.id.bigTitleTv)
            val title = place.title.substring(0, 8)
            bigTitleTv.text = String.format("%s...", title)
        } else {
            val bigTitleTv = root.findViewById<TextView>(R.id.bigTitleTv)
            bigTitleTv.text = place.title
        }
        if (isSelected) {
            root.findViewById<TextView>(R.id.bigTitleTv).setTextColor(Color.parseColor("#50E3C2"))
        } else {
            root.findViewById<TextView>(R.id.bigTitleTv).setTextColor(Color.parseColor("#ffffff"))
        }
        return root
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // A tap on the already selected marker only recentres the map and consumes the event,
        // without calling onPlaceClick again.
        if (marker == selectedMarker) {
            controller.aMap.moveCamera(CameraUpdateFactory.newLatLng(marker.position))
            return true
        }
        val markItem = marker.`object` as? MarkItem
        if (markItem != null && markItem.type == MarkType.ARTICLE_PLACE) {
            val place = (markItem.value as? PlaceModel)
            if (place != null) {
                clearSelection()
                marker.setIcon(BitmapDescriptorFactory.fromView(createMarkerView(place, true)))
                marker.zIndex = 1f
                selectedMarker = marker
                onPlaceClick(place)
                controller.aMap.moveCamera(CameraUpdateFactory.newLatLng(marker.position))
                return true
            }
        }
        // Returning false leaves taps on other markers to the map's default handling.
        return false
    }
}
