/*
 * Shows a single location card at the bottom of the map, together with an anchor marker at that
 * spot. The constructor finds or creates the FrameLayout that hosts the card. showLocation first
 * closes the place overlay's card and wipes the previous card and marker, then builds a fresh
 * LocCardOverlay and marker; clear tears both down. When no holder can be found or made,
 * showLocation does nothing.
 */
package cn.callalin.android.voyager.lib.business.map.controller

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.overlay.card.LocCardOverlay
import cn.callalin.android.voyager.lib.framework.model.VygLoc
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

class MapCardController(private val mapController: AMapController) {
    private var cardHolder: FrameLayout? = null
    private var cardOverlay: LocCardOverlay? = null
    private var marker: Marker? = null

    init {
        // Resolved once here; since only this line assigns the holder, a null result stays null
        // for the life of this controller.
        cardHolder = ensureCardHolder()
    }

    fun showLocation(loc: VygLoc) {
        // Closes the place card so the two card views don't stack on the map.
        mapController.gestureHandler.placeOverlay?.hideCard()
        onDetached()

        // Removing old views and the old marker first keeps at most one card and one anchor marker
        // on the map.
        clear()
        if (cardHolder != null) {
            cardOverlay = LocCardOverlay(mapController, cardHolder!!)
            cardOverlay?.show(loc)

            if (marker == null) {
                marker = mapController.aMap.addMarker(
                        MarkerOptions()
                                .position(LatLng(loc.lat, loc.lng).toMapLatLng())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__map_icon_anchor))
                                .zIndex(1f)
                )
            } else {
                marker?.alpha = 1f
                marker?.position = LatLng(loc.lat, loc.lng).toMapLatLng()
            }
        }
    }

    fun clear() {
        cardOverlay = null
        cardHolder?.removeAllViews()
        marker?.remove()
        marker = null
    }

    fun setCardVisible(visible: Boolean) {
        if (visible) {
            cardOverlay?.currentView?.visibility = View.GONE
            marker?.alpha = 0f
        } else {
            cardOverlay?.currentView?.visibility = View.VISIBLE
            marker?.alpha = 1f
        }
    }

    /**
     * Prefers a view with the dedicated holder id in the hosting activity. Otherwise it adds a
     * full-width, bottom-aligned FrameLayout to the map view's grandparent, but only when that
     * grandparent is a FrameLayout. Returns null if neither works.
     */
    private fun ensureCardHolder(): FrameLayout? {
        val mapView = mapController.mapView
        var holder = ActivityUtils.findActivity(mapView)?.run {
            findViewById<FrameLayout>(R.id.vyg__map_card_holder_view_id)
        }
        if (holder == null) {
            val viewParent = mapView.parent
            val container = viewParent?.parent as? FrameLayout
            if (container != null) {
                holder = FrameLayout(container.context)
                val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                lp.gravity = Gravity.BOTTOM
                container.addView(holder, lp)
            }
        }
        return holder
    }

    private fun onDetached() {}
}
