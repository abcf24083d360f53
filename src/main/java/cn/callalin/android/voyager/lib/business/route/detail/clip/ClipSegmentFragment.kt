/*
 * Lets the user pick a stretch of the route to delete. Seek-bar and step-button changes reach the
 * presenter, which calls back onSegmentChanged. That callback draws the chosen stretch as a
 * polyline and shows both endpoint markers, or hides them when the whole route is selected. Both
 * endpoints share one small circular marker drawn from a view. Confirming calls the presenter's
 * route adjustment.
 */
package cn.callalin.android.voyager.lib.business.route.detail.clip

import android.view.View
import android.widget.FrameLayout
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.framework.route.toWgsVygLatLng
import cn.callalin.android.voyager.lib.util.DisplayUtils
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline

class ClipSegmentFragment : RouteClipBaseFragment(){

    private var polyline: Polyline? = null

    override fun onSegmentChanged(start: Int, end: Int) {
        // The previous highlight is removed first, so at most one polyline from this method stays
        // on the map. In the whole-route case nothing is redrawn.
        polyline?.remove()
        // Whole route selected: hide the endpoint markers and draw no highlight
        if (start == 0 && end == presenter.getTrackPoints()!!.size -1){
            presenter.getStartMarker()?.alpha = 0f
            presenter.getEndMarker()?.alpha = 0f
            return
        }

        presenter.getStartMarker()?.alpha = 1f
        presenter.getEndMarker()?.alpha = 1f
        val map = mapView?.map!!
        val polylineOptions = MapHelper.createPolylineOptions(R.drawable.vyg__line_arrow_yellow)
        // The end index is inclusive, hence end + 1: start 10 and end 20 give 11 points. Each
        // point goes through toWgsVygLatLng and toLatLng before it is drawn.
        polyline = map.addPolyline(polylineOptions
                .addAll(presenter.getTrackPoints()!!.subList(start, end + 1).map {
                    it.toWgsVygLatLng().toLatLng()
                }))
    }

    /**
     * Subclass initializers run during construction, before the base initView and showRoute. So
     * getSelectable() is already true when showRoute builds the overlay.
     */
    init {
        setSelectable(true)
    }

    /**
     * The icon is a bitmap of a 16dp square view with the given background. The anchor centres it
     * on the point.
     */
    private val markerOptions: MarkerOptions by lazy {
        val view = View(CallalinConfig.getContext()).apply {
            layoutParams = FrameLayout.LayoutParams(DisplayUtils.dpToPx(16f), DisplayUtils.dpToPx(16f))
            setBackgroundResource(R.drawable.vyg__shape_ff2b00_s2_ffffff)
        }

        val options = MarkerOptions()
        options.icon(BitmapDescriptorFactory.fromView(view))
        options.zIndex(-1f)
        options.anchor(0.5f, 0.5f)
        options
    }

    /**
     * Both endpoints reuse the same options. Only the position differs between the two calls.
     */
    override fun createStartMarkerOptions(latLng: LatLng): MarkerOptions {
        markerOptions.position(latLng)
        return markerOptions
    }

    override fun createEndMarkerOptions(latLng: LatLng): MarkerOptions {
        markerOptions.position(latLng)
        return markerOptions
    }

    override fun getTitleText(): String {
        return "选择删除路段"
    }

    override fun onConfirm() {
        presenter.confirmAdjustRoute()
    }
}
