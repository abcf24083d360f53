/*
 * Lets the user pick a route's start and end points on a map and starts a route search once both
 * are set. Every point is stored in GCJ-02 coordinates: the end point passed in the fragment
 * arguments, the device's last location, and search results are converted before use.
 * setStartPoint and setEndPoint each replace the stored location, the label and the map marker
 * together. The search, swap and map-center actions all end in tryRequestRoute, which calls the
 * presenter only when the two points are set and differ. routeSearcher must exist before that
 * happens, so loadData creates it after the initial points are set and before the first request.
 */
package cn.callalin.android.voyager.lib.business.routesearch

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.business.search.SearchLauncher
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.dialog.ListDialog
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.popup.SafePopupWindow
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.PrefsUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

/**
 * @brief 路线搜索起终点设置页
 */
class RouteSearchFragment : MapBaseFragment() {

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__route_search_fragment
    }

    override fun getStatName() = "路线搜索-起终点设置页"

    /**
     * Start and end points in GCJ-02; null means the point is not set, and tryRequestRoute does
     * nothing until both are non-null.
     */
    var startLocation: VygLocation? = null
    var endLocation: VygLocation? = null

    /**
     * Markers currently on the map for each point, removed before a replacement is added so that
     * each point has at most one marker.
     */
    private var startMarker: Marker? = null
    private var startMarkerOptions: MarkerOptions? = null
    private var endMarker: Marker? = null
    private var endMarkerOptions: MarkerOptions? = null

    /**
     * Created in loadData and used with !! in tryRequestRoute, so no route request may run before
     * loadData has reached that line.
     */
    private var routeSearcher: RouteSearchPresenter? = null

    override fun initView(contentView: View) {
        super.initView(contentView)
        showZoomButtons()
        showLocationButton(DisplayUtils.dpToPx(24f))
        // The overlay controller is initialised here so that loadData can use
        // mapController.mapView and aMap.
        mapController.initOverlayController()
        mapController.setOverlayState(false, true)
    }

    /**
     * Listeners are attached first; the initial points follow: an end point from the arguments,
     * then the last known location as start.
     */
    override fun loadData() {
        view!!.findViewById<View>(R.id.iv_left_icon).setOnClickListener(clickListener)
        view!!.findViewById<View>(R.id.tvSearchStart).setOnClickListener(clickListener)
        view!!.findViewById<View>(R.id.tvSearchEnd).setOnClickListener(clickListener)
        view!!.findViewById<View>(R.id.exchangeIv).setOnClickListener(clickListener)
        view!!.findViewById<View>(R.id.ivActionPointMark).setOnClickListener(clickListener)
        view!!.findViewById<View>(R.id.searchRouteLl).setOnClickListener(clickListener)
        val argMap = arguments
        if (argMap != null) {
            if (argMap.containsKey("key_route_end_point")) {
                val endPoint = argMap.getSerializable("key_route_end_point")
                if (endPoint is VygLocation) {
                    // The serialized point is converted to GCJ-02 for the map, but the original
                    // object is still passed so setEndPoint can format its unconverted coordinates
                    // if the address lookup had failed.
                    val gcj02Point = CoordinateTransform.toGcj02(endPoint.lng, endPoint.lat).toLatLng()
                    setEndPoint(gcj02Point.latitude, gcj02Point.longitude, endPoint.address, endPoint)
                }
            }
        }
        val location = LocationService.getInstance().lastLocation
        // The values written here are overwritten at once, because setStartPoint builds a fresh
        // VygLocation from the same coordinates.
        if (location != null) { // 转为高德坐标系设置起点位置
            val startPoint = CoordinateTransform.toGcj02(location.lng, location.lat)
            startLocation = VygLocation()
            startLocation!!.lat = startPoint.lat
            startLocation!!.lng = startPoint.lng
            setStartPoint(startLocation!!.lat, startLocation!!.lng, "我的位置")
        }
        // 设置地图中心点
        if (endLocation != null) {
            val latLng = LatLng(endLocation!!.lat, endLocation!!.lng)
            mapController.mapView.map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(latLng, 14f)))
        } else if (startLocation != null) {
            val latLng = LatLng(startLocation!!.lat, startLocation!!.lng)
            mapController.mapView.map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(latLng, 14f)))
        }
        routeSearcher = RouteSearchPresenter(this)
        // The one-time tip appears only when a point is still missing; identical points or a
        // missing network still count as true and suppress it.
        if (!tryRequestRoute()) {
            showRouteTipOnce()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter exists only if loadData ran, hence the null check before clearing its
        // result.
        if (routeSearcher != null) {
            routeSearcher!!.clearLastResult()
        }
    }

    /**
     * Expects GCJ-02 coordinates; replaces startLocation with a new object, so any earlier
     * reference to the old one is no longer updated.
     */
    fun setStartPoint(startLatitude: Double, startLongitude: Double, addressName: String?) {
        startLocation = VygLocation()
        startLocation!!.lat = startLatitude
        startLocation!!.address = addressName
        startLocation!!.lng = startLongitude
        view!!.findViewById<TextView>(R.id.tvSearchStart).text = addressName
        startMarker?.remove()
        val bitmap = BitmapDescriptorFactory.fromResource(R.drawable.vyg__route_start_point_vertical)
        startMarkerOptions = MarkerOptions().position(LatLng(startLatitude, startLongitude)).icon(bitmap)
        // The negative zIndex keeps the marker below markers drawn at the default zIndex; the
        // anchor sets the map point horizontally centered and 74% of the way down the icon.
        startMarkerOptions?.zIndex(-1f)
        startMarkerOptions?.anchor(0.5f, 0.74f)
        startMarker = aMap.addMarker(startMarkerOptions)
    }

    /**
     * 设置终点位置，其中传入高德坐标系
     */
    fun setEndPoint(endLatitude: Double, endLongitude: Double, addressName: String? = null, location: VygLocation? = null) {
        // Address selection: for the failure text the label becomes formatted coordinates rather
        // than that text. With a location object its own lat/lng are used as given; otherwise the
        // GCJ-02 input is converted back to WGS-84 first, so the label shows WGS-84 values.
        endLocation = VygLocation()
        if ("地址获取失败" == addressName) {
            if (location != null) {
                endLocation!!.address = FormatUtils.formatCoordinates(location.lat, location.lng)
            } else {
                // toWgs84 takes longitude first, the same order used for toGcj02 elsewhere in this
                // file.
                val wgs84Point = CoordinateTransform.toWgs84(endLongitude, endLatitude).toLatLng()
                endLocation!!.address = FormatUtils.formatCoordinates(wgs84Point.latitude, wgs84Point.longitude)
            }
        } else {
            endLocation!!.address = addressName
        }
        endLocation!!.lat = endLatitude
        endLocation!!.lng = endLongitude
        view!!.findViewById<TextView>(R.id.tvSearchEnd).text = endLocation!!.address
        endMarker?.remove()
        val bitmap = BitmapDescriptorFactory.fromResource(R.drawable.vyg__route_end_point_vertical)
        endMarkerOptions = MarkerOptions().position(LatLng(endLatitude, endLongitude)).icon(bitmap)
        endMarkerOptions?.zIndex(-1f)
        endMarkerOptions?.anchor(0.5f, 0.74f)
        endMarker = aMap.addMarker(endMarkerOptions)
    }

    /**
     * Each branch compares the clicked view with a fresh findViewById result, so a view missing
     * from the layout simply matches no branch.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (v == view?.findViewById<ImageView>(R.id.iv_left_icon)) {
                goBack()
            } else if (v == view?.findViewById<TextView>(R.id.tvSearchStart)) {// 设置起点
                // The search hint is empty while the field shows "我的位置", so the placeholder label
                // is not prefilled as a query; otherwise the current start name is offered.
                val hintText = if ("我的位置" == view!!.findViewById<TextView>(R.id.tvSearchStart).text?.toString()) "" else view!!.findViewById<TextView>(R.id.tvSearchStart).text?.toString()
                SearchLauncher.launchSearchForResult(activity!!, hintText, object : SearchLauncher.SearchCallback() {
                    override fun onPoiSelected(poi: PoiAddress) {
                        // Search results are converted to GCJ-02 before they are stored, matching
                        // the coordinate system setStartPoint expects.
                        val latLng = CoordinateTransform.toGcj02(poi.lng, poi.lat).toLatLng()
                        setStartPoint(latLng.latitude, latLng.longitude, poi.name)
                        mapController.mapView.map.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
                        tryRequestRoute()
                    }

                    override fun onPlaceSelected(model: PlaceModel) {
                        // A place without geoPoint falls back to 0.0/0.0, which is still converted
                        // and set as the start point.
                        val latLng = CoordinateTransform.toGcj02(model.geoPoint?.lng ?: 0.0, model.geoPoint?.lat
                                ?: 0.0).toLatLng()
                        setStartPoint(latLng.latitude, latLng.longitude, model.title)
                        mapController.mapView.map.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
                        tryRequestRoute()
                    }
                }, "输入起点", true)
            } else if (v == view?.findViewById<TextView>(R.id.tvSearchEnd)) {// 设置终点
                // Same handling as the start field: "我的位置" becomes an empty hint.
                val hintText = if ("我的位置" == view!!.findViewById<TextView>(R.id.tvSearchEnd).text?.toString()) "" else view!!.findViewById<TextView>(R.id.tvSearchEnd).text?.toString()
                SearchLauncher.launchSearchForResult(activity!!, hintText, object : SearchLauncher.SearchCallback() {
                    override fun onPoiSelected(poi: PoiAddress) {
                        val latLng = CoordinateTransform.toGcj02(poi.lng, poi.lat).toLatLng()
                        setEndPoint(latLng.latitude, latLng.longitude, poi.name)
                        mapController.mapView.map.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
                        tryRequestRoute()
                    }

                    override fun onPlaceSelected(model: PlaceModel) {
                        // Unlike the start-point callback, this one also runs the base
                        // SearchCallback handling before setting the point.
                        super.onPlaceSelected(model)
                        val latLng = CoordinateTransform.toGcj02(model.geoPoint?.lng ?: 0.0, model.geoPoint?.lat
                                ?: 0.0).toLatLng()
                        setEndPoint(latLng.latitude, latLng.longitude, model.title)
                        mapController.mapView.map.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
                        tryRequestRoute()
                    }
                }, "输入目的地", true)
            } else if (v == view?.findViewById<ImageView>(R.id.exchangeIv)) {
                // Swap: with both points null there is nothing to do; with only one set it moves
                // to the other side and the vacated side is cleared.
                if (startLocation == null && endLocation == null) {
                    return
                }
                val temp = startLocation
                startLocation = endLocation
                endLocation = temp
                if (startLocation != null) {
                    view!!.findViewById<TextView>(R.id.tvSearchStart).text = startLocation!!.address
                    // setStartPoint is passed the swapped object's own values, so the marker is
                    // redrawn at the new position and the address is kept.
                    setStartPoint(startLocation!!.lat, startLocation!!.lng, startLocation!!.address)
                } else {
                    view!!.findViewById<TextView>(R.id.tvSearchStart).text = ""
                    startMarker?.remove()
                    startMarker = null
                }
                if (endLocation != null) {
                    view!!.findViewById<TextView>(R.id.tvSearchEnd).text = endLocation!!.address
                    // The address passes through setEndPoint again; it is replaced by coordinates
                    // only if it equals the failure text.
                    setEndPoint(endLocation!!.lat, endLocation!!.lng, endLocation!!.address)
                } else {
                    view!!.findViewById<TextView>(R.id.tvSearchEnd).text = ""
                    endMarker?.remove()
                    endMarker = null
                }
                // After a one-sided swap this returns false and no request is made.
                tryRequestRoute()
            } else if (v == view?.findViewById<ImageView>(R.id.ivActionPointMark)) {// 地图中心点标记查询poi
                // A centered dialog with two choices picks which point the map center fills;
                // tapping outside or back closes it without a change.
                val items = ArrayList<ListDialog.ListItem>()
                items.add(ListDialog.ListItem("设置为起点", object : ListDialog.ItemClickListener {
                    override fun onItemClick(position: Int) {
                        queryCenterAddress(true)
                    }
                }))
                items.add(ListDialog.ListItem("设置为终点", object : ListDialog.ItemClickListener {
                    override fun onItemClick(position: Int) {
                        queryCenterAddress(false)
                    }
                }))
                val dialog = ListDialog(activity, ListDialog.DialogOptions().apply {
                    gravity = ListDialog.ListGravity.CENTER
                    showCancel = false
                }, items)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                dialog.show()
            } else if (v == view?.findViewById<LinearLayout>(R.id.searchRouteLl)) {
                PageNavigator.openExistingTraceNav()
            }
        }
    }

    /**
     * 查询中心坐标位置的地址信息
     * @param isStart true 则设置为起点，false 设置为终点
     */
    private fun queryCenterAddress(isStart: Boolean) {
        // The center is read from the map view at tap time, so later panning does not affect this
        // lookup.
        val latLng = MapHelper.getCenterLatLng(mapController.mapView, mapController.aMap).toMapLatLng()
        showLoadingDialogWithText("正在查询地址信息")
        // The reply is asynchronous: the loading dialog is closed first in every case, then the
        // fragment view is checked, because the callback can arrive after the view has been
        // destroyed.
        PoiSearchHelper.resolveAddressAsync(context!!, latLng.longitude, latLng.latitude, object : PoiSearchHelper.AddressCallback {
            override fun onAddressResolved(address: PoiAddress?) {
                dismissLoadingDialog()
                if (view == null) {
                    return
                }
                if (address != null) {
                    // A resolved place with an empty name is labeled by its coordinates, so the
                    // field never shows a blank address.
                    val addressName = if (StringUtils.isEmpty(address.name)) FormatUtils.formatCoordinates(address.lat, address.lng) else address.name
                    if (isStart) {
                        // The resolved lat/lng go to the setters as they are, without the toGcj02
                        // step the search callbacks apply.
                        setStartPoint(address.lat, address.lng, addressName)
                    } else {
                        setEndPoint(address.lat, address.lng, addressName)
                    }
                    // 设置为起/终点位置后，尝试查询路线
                    tryRequestRoute()
                } else {
                    // A null result is reported by cause: no network versus any other lookup
                    // failure.
                    if (!NetworkUtils.isNetworkConnected()) {
                        ToastUtils.showToast("暂无网络，查询地址失败")
                    } else {
                        ToastUtils.showToast("查询地址失败")
                    }
                }
            }
        })
    }

    /**
     * 起终点都已设置时查询路线
     * @return 起终点是否都已设置
     */
    private fun tryRequestRoute(): Boolean {
        // Returns false only when a point is missing; every other path returns true even if no
        // search is sent.
        if (startLocation == null || endLocation == null) {
            return false
        }
        // Points count as the same only on exact double equality, e.g. setting one place as both
        // start and end; coordinates that differ slightly still go to the presenter.
        if ((startLocation!!.lat == endLocation!!.lat) && (startLocation!!.lng == endLocation!!.lng)) {
            ToastUtils.showToast("起终点不能相同，请修改后重试")
            return true
        }
        // Without a connection a toast is shown in place of a search, so the presenter only runs
        // while a network is available.
        if (NetworkUtils.isNetworkConnected()) {
            routeSearcher!!.search(startLocation!!, endLocation!!)
        } else {
            ToastUtils.showToast("网络数据未连接，无法查询")
        }
        return true
    }

    /**
     * 弹出路线搜索提示，点击关闭后不再显示
     */
    private fun showRouteTipOnce() {
        // The preference defaults to true, so the tip shows until the user dismisses it once; the
        // flag is written only by that tap.
        if (PrefsUtils.getBoolean("key_search_route_tip", true)) {
            val searchRouteLayout = view?.findViewById<LinearLayout>(R.id.searchRouteLl)
            if (searchRouteLayout != null) {
                // Posting defers the popup until the layout has been attached, since
                // showAtLocation needs a view with a window token.
                searchRouteLayout.post(object : Runnable {
                    override fun run() {
                        val contentView = View.inflate(context, R.layout.vyg__popup_window_search_route, null)
                        // A full-screen popup with clipping disabled can extend under the status
                        // bar; the margins below push the image and button down by the status bar
                        // height to compensate.
                        val mPopup = SafePopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
                        mPopup.isClippingEnabled = false
                        mPopup.showAtLocation(view?.findViewById<LinearLayout>(R.id.searchRouteLl), 0, 0, 0)
                        val bgLp = contentView.findViewById<ImageView>(R.id.searchBgIv).layoutParams as RelativeLayout.LayoutParams
                        bgLp.topMargin += DeviceUtils.getStatusBarHeight()
                        val iKnowLp = contentView.findViewById<LinearLayout>(R.id.iKnowLl).layoutParams as RelativeLayout.LayoutParams
                        iKnowLp.topMargin += DeviceUtils.getStatusBarHeight()
                        // A tap anywhere on the overlay stores the flag before dismissing, so the
                        // tip will not appear on later visits.
                        contentView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                PrefsUtils.putBoolean("key_search_route_tip", false)
                                mPopup.dismiss()
                            }
                        })
                    }
                })
            }
        }
    }

}
