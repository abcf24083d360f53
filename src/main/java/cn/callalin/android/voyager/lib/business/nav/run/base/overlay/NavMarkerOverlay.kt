/*
 * Draws the user's position on an AMap as two markers, a location icon and a compass icon, and
 * moves them together. Markers are created lazily from LocationService's last location, so
 * construction can leave them null until a location exists, and animateTo retries creation before
 * each move. Both markers are animated to the same point over one second.
 */
package cn.callalin.android.voyager.lib.business.nav.run.base.overlay

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform
import cn.callalin.android.voyager.lib.framework.location.LocationService
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.TranslateAnimation

class NavMarkerOverlay(mapController: AMapController) {
    private val aMap: AMap = mapController.aMap
    var locationMarker: Marker? = null
        private set
    var compassMarker: Marker? = null
        private set

    init {
        // 添加位置标注
        updateMarkers()
    }

    /**
     * 更新标注
     */
    private fun updateMarkers() {
        // Returns early once both markers exist, so repeated calls add no duplicates.
        if (locationMarker != null && compassMarker != null) {
            return
        }
        // Without a last location no marker is added and the fields stay null.
        val location = LocationService.getInstance().lastLocation ?: return
        val latLng = CoordinateTransform.toGcj02(location.lng, location.lat)
        val aMapLatLng = LatLng(latLng.lat, latLng.lng)
        if (locationMarker == null) {
            locationMarker = aMap.addMarker(
                MarkerOptions().position(aMapLatLng)
                    .anchor(0.5f, 0.5f)
                    .icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.vyg__map_icon_nav_location)
                    )
            )
        }
        if (compassMarker == null) {
            compassMarker = aMap.addMarker(
                MarkerOptions().anchor(0.5f, 0.5f)
                    .position(aMapLatLng)
                    .icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.vyg__map_icon_nav_compass)
                    )
            )
        }
    }

    /**
     * 动画到新坐标
     */
    fun animateTo(lng: Double, lat: Double, angle: Float) {
        updateMarkers()
        // The camera bearing is read at call time and is applied to the compass when its animation
        // starts.
        val bearing = aMap.cameraPosition.bearing
        // 动画移动指南针
        val latLng = LatLng(lat, lng)
        val compassTranslateAnimation = TranslateAnimation(latLng).apply {
            setDuration(1000)
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart() {
                    compassMarker?.setRotateAngle(bearing)
                }

                // The position is set when the animation ends, so the marker stays at the target
                // after the translate animation finishes.
                override fun onAnimationEnd() {
                    compassMarker?.position = latLng
                }
            })
        }
        compassMarker?.setAnimation(compassTranslateAnimation)
        // 动画移动定位标志
        if (angle in 0.0..360.0) {
            val locationTranslateAnimation = TranslateAnimation(latLng).apply {
                setDuration(1000)
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart() {
                        locationMarker?.setRotateAngle(angle)
                    }

                    override fun onAnimationEnd() {
                        locationMarker?.position = latLng
                    }
                })
            }
            locationMarker?.setAnimation(locationTranslateAnimation)
            locationMarker?.startAnimation()
        } else {
            locationMarker?.position = latLng
        }
        // The compass animation is attached first but started last, after the location marker has
        // been handled.
        compassMarker?.startAnimation()
    }

    /**
     * 移除标记
     */
    fun removeMarkers() {
        compassMarker?.remove()
        locationMarker?.remove()
    }
}
