/*
 * Drives the map action panel by routing its button clicks, GPS signal status, location fixes,
 * camera movement and map taps to the AMapController and the panel's views. Two pieces of state
 * decide the layout: the last MapHandleStatus and the threeDEnabled flag. A map tap flips
 * threeDEnabled, which switches between the minimal layout and the status-based layout and sets
 * the visibility of the overlay cards. A status change always clears the flag first and then
 * rebuilds the layout. Location, camera and map-click listeners are registered at construction,
 * but GPS status listening starts only when startGpsListening is called and stops with
 * stopGpsListening.
 */
package cn.callalin.android.voyager.lib.business.home.controller

import android.app.Activity
import android.view.View
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.home.handler.MapHandleStatus
import cn.callalin.android.voyager.lib.business.home.listener.HomeActionListener
import cn.callalin.android.voyager.lib.business.home.view.MapActionPanel
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.controller.GpsStatusController
import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.routesearch.launch
import cn.callalin.android.voyager.lib.business.search.SearchLauncher
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.location.LocationUtils
import cn.callalin.android.voyager.lib.framework.model.VygLoc
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.route.LocationPermissionHelper
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.util.FormatUtils
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import kotlin.math.abs

/**
 * 处理地图操作面板逻辑
 */
class HomeActionController(
        val actionView: MapActionPanel,
        private val mapController: AMapController,
        private val listener: HomeActionListener?) :
        View.OnClickListener,
        GpsStatusController.StatusListener,
        LocationService.LocationCallback,
        AMap.OnCameraChangeListener,
        AMap.OnMapClickListener {

    /**
     * Null until onHandleStatusChanged is first called, and while it is null updateActionView
     * leaves the layout unchanged.
     */
    private var status: MapHandleStatus? = null
    /**
     * True while the minimal layout is shown and the overlay cards are visible, as set by
     * toggleThreeD.
     */
    private var threeDEnabled = false

    init {
        actionView.setClickListeners(this)
        // Registered on the shared LocationService singleton, so it must be removed through
        // unregisterListeners.
        LocationService.getInstance().addListener(this)

        // 地图监听
        mapController.addCameraChangeListener(this)
        mapController.addMapClickListener(this)
    }

    /**
     * Kept separate from construction so the owner can attach GPS status updates only while they
     * are needed.
     */
    fun startGpsListening() {
        GpsStatusController.getInstance().addListener(this)
    }

    fun stopGpsListening() {
        GpsStatusController.getInstance().removeListener(this)
    }

    /**
     * The flag is reset before the layout is rebuilt, so the new status always shows its full
     * layout and not the minimal one.
     */
    fun onHandleStatusChanged(status: MapHandleStatus) {
        this.status = status
        disableThreeD()
        updateViewState()
    }

    /**
     * Only RECORD and DEFAULT have layouts, and a null or other status keeps whatever layout is
     * already shown.
     */
    private fun updateActionView() {
        when (status) {
            MapHandleStatus.RECORD ->
                actionView.showTrackingLayout(mapController)

            MapHandleStatus.DEFAULT ->
                actionView.showDefaultLayout(mapController)

            else -> {}
        }
    }

    /**
     * Each map tap flips the flag. Turning it on shows the minimal layout, and turning it off
     * restores the layout through updateViewState. The new value is then passed to the map and to
     * both card overlays, and either overlay may be null.
     */
    private fun toggleThreeD() {
        threeDEnabled = !threeDEnabled
        if (threeDEnabled) {
            actionView.showMinimalLayout(mapController)
        } else {
            updateViewState()
        }

        mapController.notifyMapStateChanged(threeDEnabled)
        val cardController = mapController.overlayManager
        cardController?.setCardVisible(threeDEnabled)

        val placeOverlay = mapController.gestureHandler.placeOverlay
        placeOverlay?.setCardVisible(threeDEnabled)
    }

    /**
     * An expanded panel shows the route overview in place of the status layout. While navigating,
     * the back button is hidden after whichever layout was chosen.
     */
    private fun updateViewState() {
        if (actionView.isExpanded) {
            actionView.showRouteOverview()
        } else {
            updateActionView()
        }

        if (NavRunChecker.isNavigating()) {
            actionView.hideBackButton()
        }
    }

    /**
     * Does nothing when the flag is already off, so status changes in that state send no
     * notification to the map or the cards.
     */
    private fun disableThreeD() {
        if (threeDEnabled) {
            threeDEnabled = false
            mapController.notifyMapStateChanged(false)
            mapController.overlayManager?.setCardVisible(false)
            mapController.gestureHandler.placeOverlay?.setCardVisible(false)
        }
    }

    /**
     * When navigationMode is false, the center marker is shown again only if the panel is not
     * expanded, and the early return leaves it as it was.
     */
    fun setFollowMode(navigationMode: Boolean) {
        if (navigationMode) {
            // 导航模式下，隐藏中心点位标记
            actionView.locIv.setImageResource(R.drawable.vyg__map_icon_location_follow)
            actionView.pointMarkIv.visibility = View.GONE
        } else {
            actionView.locIv.setImageResource(R.drawable.vyg__map_icon_location)
            if (actionView.isExpanded) {
                return
            }
            actionView.pointMarkIv.visibility = View.VISIBLE
        }
    }

    private fun showGpsStatus(status: GpsStatusController.GpsSignalStatus) {
        actionView.updateGpsStatus(status)
    }

    /**
     * Dispatches by the identity of the clicked view, and a view that is not listed here does
     * nothing.
     */
    override fun onClick(v: View) {
        when (v) {
            actionView.layerLayout ->
                mapController.showMapTypeDialog(true)
            actionView.toolsLayout ->
                listener?.onToolsAction()
            actionView.navLayout ->
                launch(actionView.context as Activity, null)
            actionView.zoomInIv ->
                mapController.zoomIn()
            actionView.zoomOutIv ->
                mapController.zoomOut()
            actionView.locIv ->
                // 定位
                LocationPermissionHelper.requestLocationPermission(CallalinConfig.getCurrentActivity(), object : Runnable {
                    override fun run() {
                        // 展示定位图标，且跟随
                        mapController.setOverlayState(true, true)
                    }
                })
            // Moves to the current map center, the point under the center marker.
            actionView.pointMarkIv ->
                // 取当前地图中心点
                moveToLatLng(MapHelper.getCenterLatLng(mapController.mapView, mapController.amap))

            actionView.searchLayout ->
                SearchLauncher.launchSearch(actionView.context as Activity,
                        object : SearchLauncher.SearchCallback() {
                            override fun onPoiSelected(poi: PoiAddress) {
                                moveToPoi(poi)
                            }

                            // Turns off the location overlay state before the place overlay shows
                            // the chosen place.
                            override fun onPlaceSelected(place: PlaceModel) {
                                mapController.setOverlayState(false, false)
                                val placeOverlay = mapController.gestureHandler.placeOverlay
                                placeOverlay?.showPlace(place)
                            }
                        })
        }
    }

    /**
     * Null or invalid coordinates are ignored. Otherwise the location marker is shown from the raw
     * latitude and longitude, and the camera is moved to the same point after toMapLatLng converts
     * it.
     */
    fun moveToLatLng(latLng: LatLng?) {
        if (latLng != null && LocationUtils.isValidCoordinate(latLng.longitude, latLng.latitude)) {
            val loc = VygLoc()
            loc.lat = latLng.latitude
            loc.lng = latLng.longitude
            mapController.overlayManager.showLocation(loc)

            mapController.amap.animateCamera(CameraUpdateFactory.changeLatLng(latLng.toMapLatLng()))
        }
    }

    /**
     * The camera is moved to the GCJ-02 transform of the POI, but the marker is built from the
     * POI's own coordinates.
     */
    fun moveToPoi(poi: PoiAddress?) {
        if (poi != null) {
            // 取消跟随
            mapController.setOverlayState(false, false)

            // 将位置移动到中心
            val gcj02 = CoordinateTransform.toGcj02(poi.lng, poi.lat)
            mapController.amap.animateCamera(CameraUpdateFactory.changeLatLng(LatLng(gcj02.lat, gcj02.lng)))

            // Scheduled with a delay of 300 through ToastUtils.postDelayed, and it checks the
            // expanded state when it runs, so the marker is skipped if the panel opened during the
            // delay.
            ToastUtils.postDelayed(Runnable {
                if (!actionView.isExpanded) {
                    val loc = VygLoc()
                    loc.lat = poi.lat
                    loc.lng = poi.lng
                    mapController.overlayManager.showLocation(loc)
                }
            }, 300)
        }
    }

    override fun onStatusChanged(gpsSignalStatus: GpsStatusController.GpsSignalStatus) {
        showGpsStatus(gpsSignalStatus)
    }

    override fun onCameraChange(cameraPosition: CameraPosition) {
        // Runs on camera changes, so the zoom-level text follows pinches and animated zooms. It
        // shows the zoom formatted by formatOneDecimal followed by the level suffix.
        actionView.layerLevelTv.text = "%s级".format(FormatUtils.formatOneDecimal(cameraPosition.zoom.toDouble()))
    }

    override fun onCameraChangeFinish(cameraPosition: CameraPosition) {

    }

    /**
     * Any tap on the map flips between the minimal and full panel layouts.
     */
    override fun onMapClick(position: LatLng) {
        toggleThreeD()
    }

    override fun onLocation(location: VygLocation) {
        // The hemisphere letter replaces the sign. For example, a latitude of -23.5 becomes
        // "S23.500000°" and a longitude of 113.2 becomes "E113.200000°".
        val lat = if (location.lat >= 0) "N%.6f°".format(location.lat) else "S%.6f°".format(abs(location.lat))
        val lng = if (location.lng >= 0) "E%.6f°".format(location.lng) else "W%.6f°".format(abs(location.lng))
        val alt = FormatUtils.formatOneDecimal(location.alt)
        // Truncated to whole metres, so an accuracy of 12.8 is shown as 12.
        val accuracy = location.accuracy.toInt()

        val locationInfoTxt = StringBuilder()
        locationInfoTxt.append(lat).append(", ").append(lng)
        locationInfoTxt.append("    ").append("海拔").append(alt).append("m")
        locationInfoTxt.append("    ").append("定位误差").append(accuracy).append("m")
        actionView.locInfoTv.setText(locationInfoTxt.toString())
    }

    /**
     * Removes the location and camera listeners that init added.
     */
    fun unregisterListeners() {
        LocationService.getInstance().removeListener(this)
        mapController.removeCameraChangeListener(this)
    }
}
