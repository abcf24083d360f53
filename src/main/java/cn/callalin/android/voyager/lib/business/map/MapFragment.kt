/*
 * Shows one object passed under "key.object" on a map. A VygPoint or PoiAddress gets a single
 * marker, with the camera centred on it at zoom 14. An OfflineMap has its boundary points drawn
 * through an OfflineAreaSelector, its name shown as the title, and the camera fitted to those
 * points. Any other type shows an error toast and closes the screen.
 */
package cn.callalin.android.voyager.lib.business.map

import android.view.View
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment
import cn.callalin.android.voyager.lib.business.home.map.PoiMarkOverlay
import cn.callalin.android.voyager.lib.business.offline.config.OfflineAreaSelector
import cn.callalin.android.voyager.lib.business.offline.model.OfflineMap
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds

class MapFragment : MapBaseFragment() {
    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__base_map_view
    }

    /**
     * Only presence is checked here; unsupported types are caught in loadContent, which shows an
     * error toast and finishes.
     */
    override fun checkArguments(): Boolean {
        return arguments?.get("key.object") != null
    }

    override fun initView(view: View?) {
        super.initView(view)
        this.view!!.findViewById<CommonToolBar>(R.id.common_toolbar).titleView.text = "地图"
        this.view!!.findViewById<CommonToolBar>(R.id.common_toolbar).setLeftIconClickListener { goBack() }
    }

    override fun loadContent() {
        // Smart casts in each branch give typed access to lat, lng, name and points.
        when (val obj = arguments?.get("key.object")) {
            is VygPoint -> moveToLocation(LatLng(obj.lat, obj.lng))
            is PoiAddress -> moveToLocation(LatLng(obj.lat, obj.lng))
            is OfflineMap -> {
                val builder = LatLngBounds.builder()
                val areaSelector = OfflineAreaSelector(context!!, mapView)
                view!!.findViewById<CommonToolBar>(R.id.common_toolbar).titleView.text = obj.name
                // Each point feeds both the area drawing and the bounds builder, so the camera fit
                // covers the drawn outline. A null points list skips the loop.
                obj.points?.forEach {
                    val latLng = it.toLatLng()
                    areaSelector.addPoint(latLng)
                    builder.include(latLng)
                }
                // The four 100 values are pixel padding on the left, right, top and bottom around
                // the bounds.
                mapView.map.moveCamera(
                        CameraUpdateFactory.newLatLngBoundsRect(
                                builder.build(), 100, 100, 100, 100
                        )
                )
            }
            else -> {
                ToastUtils.showToast("参数错误")
                finishActivity()
            }
        }
    }

    /**
     * Holds the overlay from the most recent moveToLocation call; each call replaces it with a new
     * one.
     */
    private var locationMarker: PoiMarkOverlay? = null

    private fun moveToLocation(latLng: LatLng) {
        locationMarker = PoiMarkOverlay(
            context!!, mapController, 1, 2
        )

        locationMarker?.showPoi(latLng.latitude, latLng.longitude, true, true)

        // The camera target goes through toMapLatLng, while showPoi above receives the unconverted
        // coordinates. The zoom is applied after the move.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng.toMapLatLng()))
        mapController.zoomTo(14f)
    }

    override fun getStatName(): String {
        return "地图展示打点页"
    }
}
