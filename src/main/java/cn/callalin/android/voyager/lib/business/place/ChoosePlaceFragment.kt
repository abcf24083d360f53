/*
 * Map screen for picking a location, which it returns to the calling activity in a RESULT_OK
 * intent holding the chosen PoiAddress and, at times, a PlaceModel. checkArguments reads the
 * starting POI and flags before loadContent creates the nearby-place panel and the marker overlay.
 * Marker clicks, a search result and the centre anchor button each clear the overlay and mark a
 * new point. When showPlace is set, each of them also reloads nearby places with radius 5000
 * around that point. The toolbar confirm button and a place picked in search both end the activity
 * with a result.
 */
package cn.callalin.android.voyager.lib.business.place

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment
import cn.callalin.android.voyager.lib.business.home.map.PoiMarkOverlay
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.mark.MarkItem
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.business.search.SearchLauncher
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng

class ChoosePlaceFragment : MapBaseFragment(), View.OnClickListener {

    /**
     * Starting POI. When it is null, the map starts from the last known device location instead.
     */
    private var selectedPoi: PoiAddress? = null
    /**
     * Gates every loadPlaces call and is false when the argument is absent.
     */
    private var showPlace: Boolean = false
    /**
     * Passed only to the first loadPlaces calls in loadContent; later reloads from search or the
     * anchor button leave it out.
     */
    private var selectedPlace: PlaceModel? = null
    /**
     * 地图上选取地址的UI控制层，包含选中地点的Marker
     */
    private var homeController: PoiMarkOverlay? = null
    /**
     * Lists places near the current point. It stays null until loadContent creates it.
     */
    private var nearbyPanel: LinkPlacePresenter? = null

    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__moment_choose_place
    }

    override fun checkArguments(): Boolean {
        // The as? casts leave a field null instead of throwing when an extra is missing or has the
        // wrong type.
        selectedPoi = arguments?.getSerializable("key.in.choosePoi") as? PoiAddress
        showPlace = arguments?.getBoolean("key.in.show.place", false) ?: false
        selectedPlace = arguments?.getSerializable("key.in.select.place") as? PlaceModel
        return super.checkArguments()
    }

    override fun initView(view: View?) {
        super.initView(view)
        initToolbar()
        showZoomButtons()
        showLocationButton(DisplayUtils.dpToPx(20f))

        requireView().findViewById<FrameLayout>(R.id.placeSearchFl).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.anchorIv).setOnClickListener(this)
    }

    /**
     * Does nothing until loadContent has created homeController.
     */
    fun collapsePanel() {
        homeController?.showFirstInfoWindow()
    }

    override fun loadContent() {
        nearbyPanel = LinkPlacePresenter(requireView().findViewById(R.id.layoutPlace),
                requireView().findViewById(R.id.imgShrink),
                this@ChoosePlaceFragment)

        // context!! requires the fragment to be attached when this runs.
        homeController = PoiMarkOverlay(context!!, getMapController(), 2, 2)
        getMapController().gestureHandler.showPoints(false)
        // Acts only on markers whose object is a MarkItem holding a VygPoint. Such a click
        // replaces the overlay markers with one at that point, moves the camera there, and returns
        // true to consume the event. Any other marker returns false.
        getMapController().addMarkerClickListener { marker ->
            (marker.`object` as? MarkItem)?.let { markItem ->
                val center: LatLng = (markItem.value as? VygPoint)?.let {
                    LatLng(it.lat, it.lng)
                } ?: return@addMarkerClickListener false
                homeController?.clearMarkers()
                homeController?.showPoi(center.latitude, center.longitude, true, false)
                getAMap().moveCamera(CameraUpdateFactory.changeLatLng(center.toMapLatLng()))
                true
            } ?: false
        }
        getMapController().initOverlayController()
        getMapController().setOverlayVisible(false)
        // A passed POI sets overlay state (false, false) and is shown as a full address object.
        // Without one, (true, true) is used and only coordinates are shown.
        selectedPoi?.let { selectedPoi ->
            getMapController().setOverlayState(false, false)
            val poiLatLon = LatLng(selectedPoi.lat, selectedPoi.lng)
            homeController?.showPoiAddress(selectedPoi, true)

            // 将默认位置移动到屏幕中间
            getAMap().moveCamera(CameraUpdateFactory.changeLatLng(poiLatLon.toMapLatLng()))

            // 显示附近的场所
            if (showPlace) {
                nearbyPanel?.loadPlaces(selectedPoi.lat, selectedPoi.lng, 5000, selectedPlace)
            }
        } ?: run {
            getMapController().setOverlayState(true, true)

            // If lastLocation is null, no marker is shown and no places are loaded.
            LocationService.getInstance().lastLocation?.let { point ->
                val defaultLocation = LatLng(point.lat, point.lng)

                homeController?.showPoi(defaultLocation.latitude, defaultLocation.longitude, true, true)

                // 显示附近的场所
                if (showPlace) {
                    nearbyPanel?.loadPlaces(point.lat, point.lng, 5000, selectedPlace)
                }
            }
        }
    }

    private fun initToolbar() {
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).let { toolbar ->
            toolbar.titleView.text = "选择地点"
            toolbar.setLeftIconClickListener(View.OnClickListener { goBack() })
            toolbar.setRightButton("确定", View.OnClickListener {
                finishWithPoi()
            })
        }
    }

    private fun openPlaceSearch() {
        SearchLauncher.launchSearch(activity!!, object : SearchLauncher.SearchCallback() {
            override fun onPoiSelected(poi: PoiAddress) {
                getMapController().setOverlayState(false, false)
                // Only the camera target is converted to GCJ-02; the marker and the place lookup
                // below use the unconverted poi.lat and poi.lng.
                val gcjPoint = CoordinateTransform.toGcj02(poi.lng, poi.lat)
                val gcjLatLon = LatLng(gcjPoint.lat, gcjPoint.lng)
                val cameraUpdate = CameraUpdateFactory.changeLatLng(gcjLatLon)
                getMapController().amap.animateCamera(cameraUpdate)
                // Runs 300 ms later. The isDestroyedOrDetached check returns early if the fragment
                // went away in the meantime, so the overlay and panel are not touched after
                // teardown.
                MainThreadUtils.postDelayed(Runnable {
                    if (isDestroyedOrDetached) {
                        return@Runnable
                    }
                    homeController?.clearMarkers()
                    homeController?.showPoi(poi.lat, poi.lng, true, true)
                    if (showPlace) {
                        nearbyPanel?.loadPlaces(poi.lat, poi.lng, 5000)
                    }
                }, 300)
            }

            override fun onPlaceSelected(place: PlaceModel) {
                showLoadingDialog()
                // Reverse geocoding runs through executeTask while the loading dialog is shown. A
                // place without a geoPoint is geocoded at 0.0, 0.0. A null geocode result becomes
                // a PoiAddress with the place's coordinates and a fixed name.
                CallalinConfig.executeTask(Runnable {
                    val lng = place.geoPoint?.lng ?: 0.0
                    val lat = place.geoPoint?.lat ?: 0.0
                    val poi = PoiSearchHelper.reverseGeocode(CallalinConfig.getContext(), lng, lat, false)
                            ?: PoiAddress().apply {
                                this.lng = lng
                                this.lat = lat
                                name = "未知位置"
                            }
                    runIfAlive(Runnable {
                        dismissLoadingDialog()
                        // Both extras are always set here, whereas finishWithPoi adds the place
                        // extra only when the panel exists.
                        Intent().let {
                            it.putExtra("key.in.choosePoi", poi)
                            it.putExtra("key.out.place", place)
                            activity?.setResult(Activity.RESULT_OK, it)
                            finishActivity()
                        }
                    })
                })
            }
        })
    }

    /**
     * Needs a selected address on the overlay; without one, a toast is shown and the screen stays
     * open.
     */
    private fun finishWithPoi() {
        homeController?.getSelectedAddress()?.let { address ->
            Intent().let {
                it.putExtra("key.in.choosePoi", address)
                // The place extra is added only once loadContent has created the panel. Its value
                // may still be null.
                if (nearbyPanel != null) {
                    it.putExtra("key.out.place", nearbyPanel?.getSelectedPlace())
                }
                activity?.setResult(Activity.RESULT_OK, it)
                finishActivity()
            }
        } ?: run {
            ToastUtils.showToast("请选择地点")
        }
    }

    override fun onClick(v: View) {
        // Compares by identity against the same views registered in initView.
        if (v === requireView().findViewById<FrameLayout>(R.id.placeSearchFl)) {
            openPlaceSearch()
        } else if (v === requireView().findViewById<ImageView>(R.id.anchorIv)) {
            // 获取屏幕中点的GPS坐标，并显示
            val center = MapHelper.getCenterLatLng(getMapController().mapView, getMapController().amap)
            homeController?.clearMarkers()
            homeController?.showPoi(center.latitude, center.longitude, true)
            if (showPlace) {
                nearbyPanel?.loadPlaces(center.latitude, center.longitude, 5000)
            }
        }
    }

    override fun onDestroy() {
        // Hides the overlay before the base teardown runs.
        homeController?.hide()
        super.onDestroy()
    }

    override fun getStatName(): String = "选择地点页"
}
