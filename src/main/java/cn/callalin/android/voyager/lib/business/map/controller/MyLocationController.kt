/*
 * Draws the user's own position on an AMap map as a marker that slides to each new fix and turns
 * with the compass, and can keep the camera centered on it. Fixes arrive through onLocation from
 * LocationService and headings through onHeadingChanged from a CompassListener; start and stop
 * attach and detach both sources, and release drops the compass and the marker. Each fix is
 * converted to GCJ-02 before use. The rotating flag is shared by both callbacks: while it is set,
 * the course from the fix owns the marker's angle and compass headings are ignored.
 */
package cn.callalin.android.voyager.lib.business.map.controller

import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.track.CompassListener
import cn.callalin.android.voyager.lib.business.record2.engine.RecordEngine
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.TranslateAnimation

internal class MyLocationController(
        private val mapView: MapView,
        val aMap: AMap
) : CompassListener.OnHeadingChangeListener, LocationService.LocationCallback {
    /**
     * Created in init. An alpha of 1 doubles as the visible flag that moveMarker checks.
     */
    private var marker: Marker? = null

    // 是否正在旋转
    private var rotating = false
    private var locationTracker: CompassListener? = null
    /**
     * Gates only the automatic camera moves from onLocation; the animated recenter in setFollowing
     * ignores it.
     */
    private var followingEnabled = true

    init {
        ensureMarker()
        locationTracker = CompassListener(mapView.context)
        locationTracker?.setHeadingListener(this)
    }

    private fun ensureMarker() {
        if (marker == null) {
            marker = aMap.addMarker(MarkerOptions().apply {
                icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__map_icon_mylocation))
                anchor(.5f, .5f)
            })
            marker?.setClickable(false)
        }
    }

    private fun moveMarker(lng: Double, lat: Double) {
        val marker = marker
        // A hidden marker (alpha 0) isn't moved, so it can lag behind; setLocationVisible
        // repositions it from the last fix when it is shown again.
        if (marker == null || marker.alpha != 1f) {
            return
        }

        val markerLatLng = LatLng(lat, lng)
        // The first placement is immediate. Later ones animate over 800 ms, and the listener snaps
        // the marker to the target when the animation ends.
        if (marker.position == null) {
            marker.position = markerLatLng
        } else {
            // 移动
            val transAnim = TranslateAnimation(markerLatLng)
            transAnim.setDuration(800)
            transAnim.setAnimationListener(MarkerMoveListener(marker, markerLatLng))

            marker.setAnimation(transAnim)
            marker.startAnimation()
        }
    }

    private fun rotateMarker(angle: Float) {
        marker?.rotateAngle = angle
    }

    fun setLocationVisible(visible: Boolean) {
        if (visible) {
            // Alpha is raised before moveMarker, because moveMarker skips a marker whose alpha
            // isn't 1.
            marker?.alpha = 1f
            val loc = LocationService.getInstance().lastLocation
            if (loc != null) {
                val gcj02 = CoordinateTransform.toGcj02(loc.lng, loc.lat)
                moveMarker(gcj02.lng, gcj02.lat)
            }
        } else {
            marker?.alpha = 0f
        }
    }

    fun setFollowing(enabled: Boolean, animate: Boolean) {
        followingEnabled = enabled
        // With a network, a fresh fix is requested and the camera moves when it arrives. Offline,
        // the last known fix is used, and nothing happens if there is none.
        if (animate) {
            if (NetworkUtils.isNetworkConnected()) {
                LocationService.getInstance().requestLocation(object : LocationService.LocationCallback {
                    override fun onLocation(location: VygLocation) {
                        val gcj02 = CoordinateTransform.toGcj02(location.lng, location.lat)
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(LatLng(gcj02.lat, gcj02.lng)))
                    }
                })
            } else {
                val loc = LocationService.getInstance().lastLocation
                if (loc != null) {
                    val gcj02 = CoordinateTransform.toGcj02(loc.lng, loc.lat)
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(LatLng(gcj02.lat, gcj02.lng)))
                }
            }
        }
    }

    private fun animateCameraTo(lng: Double, lat: Double) {
        if (!followingEnabled) {
            return
        }
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(LatLng(lat, lng)))
    }

    override fun onHeadingChanged(angle: Float) {
        if (!rotating) {
            rotateMarker(angle)
        }
    }

    override fun onLocation(location: VygLocation) {
        val gcj02 = CoordinateTransform.toGcj02(location.lng, location.lat)
        animateCameraTo(gcj02.lng, gcj02.lat)
        // Above a speed of 1 while recording, the course turns the icon; for example, a bearing of
        // 90 gives a rotateAngle of 270. Otherwise the flag is cleared and compass headings take
        // over again.
        if (location.speed > 1) {
            if (RecordEngine.getInstance().isRecording) {
                rotating = true
                rotateMarker(360 - location.bearing)
            } else {
                rotating = false
            }
        } else {
            rotating = false
        }
        moveMarker(gcj02.lng, gcj02.lat)
    }

    fun start() {
        // Registration with LocationService is undone only by stop; release does not remove it.
        LocationService.getInstance().addListener(this)
        locationTracker?.startListening()
    }

    fun stop() {
        LocationService.getInstance().removeListener(this)
        locationTracker?.stopListening()
    }

    fun release() {
        locationTracker?.setHeadingListener(null)
        locationTracker = null

        marker?.remove()
    }

    private class MarkerMoveListener(
            private val marker: Marker,
            private val latLng: LatLng,
    ) : Animation.AnimationListener {
        override fun onAnimationStart() {

        }

        /**
         * Pins the final position so the marker rests on the target once the translate animation
         * finishes.
         */
        override fun onAnimationEnd() {
            marker.setPosition(latLng)
        }
    }
}
