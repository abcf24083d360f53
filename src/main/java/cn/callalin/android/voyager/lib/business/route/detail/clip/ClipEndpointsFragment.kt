/*
 * Builds the start and end markers for the route-clip screen, each with its own drawable. The
 * anchors put the start icon to the left of its point and the end icon to the right. Confirming
 * hands off to the presenter's clip action.
 */
package cn.callalin.android.voyager.lib.business.route.detail.clip

import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import cn.callalin.android.voyager.lib.R

class ClipEndpointsFragment : RouteClipBaseFragment(){

    /**
     * Both create methods share this one lazily built instance and overwrite its position, icon
     * and anchor on each call. Options returned earlier change when the other endpoint is created.
     * The negative z-index is set only once, so every later call keeps it.
     */
    private val markerOptions: MarkerOptions by lazy {
        val options = MarkerOptions()
        options.zIndex(-1f)
        options
    }

    override fun createStartMarkerOptions(latLng: LatLng): MarkerOptions {
        val bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.vyg__route_start_point)
        // Anchor u = 1 puts the icon's right edge on the point. The end marker below uses u = 0,
        // so its left edge sits on the point.
        markerOptions.position(latLng).icon(bitmapDescriptor).anchor(1f, 0.4f)
        return markerOptions
    }

    override fun createEndMarkerOptions(latLng: LatLng): MarkerOptions {
        val bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.vyg__route_end_point)
        markerOptions.position(latLng).icon(bitmapDescriptor).anchor(0f, 0.4f)
        return markerOptions
    }

    override fun getTitleText(): String {
        return "路线截取"
    }

    override fun getStatName(): String {
        return "截取路线页"
    }

    override fun onConfirm() {
        presenter.onConfirmClip()
    }
}
