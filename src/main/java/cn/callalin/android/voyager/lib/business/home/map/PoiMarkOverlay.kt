/*
 * Places point-of-interest markers on an AMap map and shows one shared, custom info window for
 * whichever marker is open. Each Marker maps to its PoiLocationInfo, and currentPoi follows the
 * marker whose window was last built. Building a window fills the view at once, then starts an
 * address lookup or an elevation fetch; when the result arrives, it marks the info dirty and
 * reopens the window, which rebuilds it from the new data. The buttons act on currentPoi, and a
 * created point comes back through onPoint, which saves it off the main thread and posts UI work
 * back to it. hide() clears the markers and detaches both click listeners.
 */
package cn.callalin.android.voyager.lib.business.home.map

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.mark.MarkItem
import cn.callalin.android.voyager.lib.business.map.mark.MarkType
import cn.callalin.android.voyager.lib.business.map.overlay.MapOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.OverlayId
import cn.callalin.android.voyager.lib.business.point.PointCreator
import cn.callalin.android.voyager.lib.business.point.PointListener
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.business.search.api.SearchApi
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.event.PointIndexEvent
import cn.callalin.android.voyager.lib.framework.event.RefreshEvent
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.framework.task.TaskIds
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.task.upload.PointUploadTask
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.ToastUtils

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

import de.greenrobot.event.EventBus

/**
 * 展示Poi Mark 的覆盖物层，主要有标点并显示详情功能.
 */
class PoiMarkOverlay constructor(private val context: Context,
                                 private val mapController: AMapController,
                                 layoutType: Int,
                                 deleteAction: Int) : MapOverlay, PointListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener {

    private val amap: AMap = mapController.aMap
    /**
     * Insertion order decides which marker showFirstInfoWindow opens and which match findMarker
     * returns first.
     */
    private val markerMap = LinkedHashMap<Marker, PoiLocationInfo>()
    /**
     * showPoi and showPoiAddress set this just before addMarker, and buildInfoWindow reassigns it.
     * getSelectedAddress, navigateToPoi and the point and share buttons read it.
     */
    private var currentPoi: PoiLocationInfo? = null
    /**
     * One view serves every marker; fillInfoWindow overwrites its texts each time a window is
     * built.
     */
    private val infoView: View
    /**
     * The creator gets this overlay as its PointListener, so created points arrive in onPoint.
     */
    private val pointController = PointCreator(this)

    init {
        infoView = View.inflate(context, R.layout.vyg__home_map_info_window, null)

        amap.setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker): View {
                return buildInfoWindow(marker)
            }

            override fun getInfoContents(marker: Marker): View? {
                return null
            }
        })

        // hide() removes these two registrations; show() does not add them back.
        mapController.addMapClickListener(this)
        mapController.addMarkerClickListener(this)
        // 删除按钮
        infoView.findViewById<ImageView>(R.id.deleteIv).setOnClickListener {
            // deleteAction 1 closes the window and removes the marker, and 2 only closes it. Any
            // other value asks the user: the right button removes the marker and the left keeps
            // it.
            when (deleteAction) {
                1 -> hideInfoWindow(true)
                2 -> hideInfoWindow(false)
                else -> CommonDialog(context, CommonDialog.Params(
                        "关闭弹窗是否需要将该点从地图中移除？",
                        "取消",
                        "确认",
                        object : CommonDialog.ButtonListener() {
                            override fun onRightClick() {
                                hideInfoWindow(true)
                            }

                            override fun onLeftClick() {
                                hideInfoWindow(false)
                            }
                        }
                )).show()
            }
        }

        // 按钮
        when (layoutType) {
            // layoutType 0 wires point, share and navigate. 1 hides point, share and the spacer
            // but keeps navigate. Any other value hides the whole action bar.
            0 -> {
                infoView.findViewById<LinearLayout>(R.id.pointTv).setOnClickListener {
                    val poi = currentPoi
                    // Until the info is ready, the address from the async lookup may not be filled
                    // in, so the action is refused with a toast.
                    if (poi == null || !poi.ready) {
                        ToastUtils.showToast("正在加载数据")
                        return@setOnClickListener
                    }
                    pointController.createPointFromPoi(poi.poiAddress)
                }

                infoView.findViewById<LinearLayout>(R.id.shareTv).setOnClickListener {
                    val poi = currentPoi
                    if (poi == null || !poi.ready) {
                        ToastUtils.showToast("正在加载数据")
                        return@setOnClickListener
                    }
                    ShareHelper.sharePlace(poi.poiAddress)
                }
                infoView.findViewById<LinearLayout>(R.id.navTv).setOnClickListener { navigateToPoi() }
            }

            1 -> {
                infoView.findViewById<LinearLayout>(R.id.pointTv).visibility = View.GONE
                infoView.findViewById<LinearLayout>(R.id.shareTv).visibility = View.GONE
                infoView.findViewById<View>(R.id.emptyView).visibility = View.GONE
                infoView.findViewById<LinearLayout>(R.id.navTv).setOnClickListener { navigateToPoi() }
            }

            else -> infoView.findViewById<LinearLayout>(R.id.actionLayout).visibility = View.GONE
        }
    }

    /**
     * Returns null when nothing is selected. If no address has been resolved yet, it returns a new
     * PoiAddress that holds only the coordinates.
     */
    fun getSelectedAddress(): PoiAddress? {
        val current = currentPoi ?: return null
        return current.poiAddress ?: PoiAddress().apply {
            this.lat = current.latitude
            this.lng = current.longitude
        }
    }

    fun showFirstInfoWindow() {
        // Does nothing when the map is empty.
        markerMap.keys.firstOrNull()?.showInfoWindow()
    }

    /**
     * If a marker already sits at exactly these coordinates, it is reused, only showInfo matters,
     * and visible is ignored. Otherwise a new info without an address becomes currentPoi and gets
     * a marker.
     */
    fun showPoi(lat: Double, lng: Double, showInfo: Boolean, visible: Boolean = true) {
        findMarker(lat, lng)?.apply {
            if (showInfo) {
                showInfoWindow()
            }
        } ?: kotlin.run {
            currentPoi = PoiLocationInfo(lat, lng)
            addMarker(showInfo, visible)
        }
    }

    fun showPoiAddress(poi: PoiAddress, showInfo: Boolean) {
        findMarker(poi.lat, poi.lng)?.apply {
            if (showInfo) {
                showInfoWindow()
            }
        } ?: kotlin.run {
            // Seeds the new info with the given address. The marker is always visible.
            currentPoi = PoiLocationInfo(poi.lat, poi.lng).apply { poiAddress = poi }
            addMarker(showInfo)
        }
    }

    fun clearMarkers() {
        // Removes every marker from the map and then empties the map. currentPoi and the listeners
        // are left as they are.
        markerMap.forEach { (marker, _) -> marker.remove() }
        markerMap.clear()
    }

    private fun addMarker(showInfo: Boolean, visible: Boolean = true) {
        // Requires currentPoi to be non-null, which both callers ensure. The position goes through
        // toMapLatLng, while the stored info keeps the raw coordinates that findMarker compares.
        val target = LatLng(currentPoi!!.latitude, currentPoi!!.longitude).toMapLatLng()
        val markerOption = MarkerOptions().position(target)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__map_icon_mark_blue))
                .title("标题")
                .snippet("详细信息")
                .draggable(true)

        val marker = amap.addMarker(markerOption)

        // info窗点击事件传递
        marker.`object` = MarkItem(MarkType.POI)

        // The stored value is the same object as currentPoi, so later async writes to currentPoi
        // update this entry.
        markerMap[marker] = currentPoi!!
        if (showInfo) {
            marker.showInfoWindow()
        }

        if (!visible) {
            // Alpha is set after the window may have been shown, so a hidden marker can still have
            // an open window.
            marker.alpha = 0f
        }
    }

    /**
     * 设置信息窗口消息数据.
     */
    private fun buildInfoWindow(marker: Marker): View {
        // Assumes the marker is in markerMap.
        currentPoi = markerMap[marker]
        val poi = currentPoi!!
        // There are three cases. Ready and dirty: fill only. Ready and not dirty: fill, then fetch
        // elevation. Not ready: fill, then resolve the address.
        if (poi.ready) {
            if (poi.dirty) {
                fillInfoWindow(infoView, poi)
            } else { //海拔
                fillInfoWindow(infoView, poi)
                // The elevation is fetched on a background task, longitude first, and applied on
                // the main thread. If the window has closed by then, the result is dropped and
                // dirty stays false, so the next build fetches again.
                CallalinConfig.executeTask {
                    val alt = SearchApi().fetchElevation(poi.longitude, poi.latitude)
                    MainThreadUtils.post {
                        poi.also {
                            if (marker.isInfoWindowShown) {
                                poi.dirty = true
                                poi.poiAddress!!.alt = alt
                                poi.poiAddress = poi.poiAddress
                                // Reopening the window calls getInfoWindow and so this method
                                // again. Because dirty is now true, no further fetch starts.
                                marker.showInfoWindow()
                            }
                        }
                    }
                }
            }
        } else {
            fillInfoWindow(infoView, poi)
            // The callback writes into currentPoi, not into the captured poi, and only while this
            // marker's window is still shown.
            PoiSearchHelper.resolveAddressAsync(infoView.context, poi.longitude, poi.latitude, object : PoiSearchHelper.AddressCallback {
                override fun onAddressResolved(address: PoiAddress?) {
                    if (marker.isInfoWindowShown) {
                        currentPoi!!.dirty = true
                        currentPoi!!.poiAddress = address
                        marker.showInfoWindow()
                    }
                }
            })
        }
        return infoView
    }

    /**
     * 关闭InfoWindow，一次只有一个 Marker 显示 InfoWindow 所以只关闭一个即可
     * @param removeMarker 是否移除 Marker
     */
    private fun hideInfoWindow(removeMarker: Boolean) {
        // Only one window is open at a time, so the loop stops at the first open one. The break
        // also ends iteration right after markerMap.remove, before the changed map is iterated
        // further.
        for ((marker, _) in markerMap) {
            if (marker.isInfoWindowShown) {
                marker.hideInfoWindow()
                if (removeMarker) {
                    marker.remove()
                    markerMap.remove(marker)
                }
                break
            }
        }
    }

    /**
     * 填充InfoWindow数据.
     */
    private fun fillInfoWindow(v: View, info: PoiLocationInfo) {
        // All shown texts come from the info's display properties. The coordinates are joined by
        // three spaces.
        v.findViewById<TextView>(R.id.poiNameTv).text = info.title
        v.findViewById<TextView>(R.id.poiDetailTv).text = info.address
        v.findViewById<TextView>(R.id.distanceTv).text = info.distanceText
        (v.findViewById<View>(R.id.latLngTv) as TextView).text = String.format("%s   %s", info.latText, info.lngText)
    }

    /**
     * 根据经纬度查找已添加的 Marker.
     */
    private fun findMarker(lat: Double, lng: Double): Marker? {
        // forEach is inline, so return leaves findMarker with the first match in insertion order.
        // Doubles are compared with exact equality, so 30.1 and 30.1000001 count as different
        // points.
        markerMap.forEach { (marker, item) ->
            if (item.latitude == lat && item.longitude == lng) {
                return marker
            }
        }
        return null
    }

    /* ===================================================点击事件=============================================== */

    /**
     * 地图点击事件
     */
    override fun onMapClick(loc: LatLng?) {
        // A tap on the map closes any open window but keeps the marker.
        hideInfoWindow(false)
    }

    /**
     * mark点击事件
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        // Only POI-tagged markers are handled: the camera moves to the marker, the window opens,
        // and true consumes the click. Other markers return false.
        val any = marker.`object`
        if (any is MarkItem) {
            if (any.type == MarkType.POI) {
                // info窗显示
                amap.moveCamera(CameraUpdateFactory.changeLatLng(marker.position))
                marker.showInfoWindow()
                return true
            }
        }
        return false
    }

    /*=============================================MapOverlay============================================*/

    override fun getOverlayId(): String {
        // The overlay is registered under SearchMarkList.
        return OverlayId.SearchMarkList.id
    }

    override fun show() {}

    /**
     * After this call, the overlay gets no map or marker clicks until it is registered again
     * elsewhere.
     */
    override fun hide() {
        clearMarkers()
        mapController.removeMapClickListener(this)
        mapController.removeMarkerClickListener(this)
    }

    /*=============================================PointListener===================================*/

    override fun onPoint(point: VygPoint) {
        // A save counts as successful only when it returns a value above 0. After a success, the
        // open marker is removed, the index and refresh events are posted, an upload task keyed by
        // TaskIds.pointId is queued, and the saved dialog is shown. UI work is posted to the main
        // thread.
        CallalinConfig.executeTask {
            point.setUser()
            if (PointDao.getInstance().save(point) > 0) {
                MainThreadUtils.post { hideInfoWindow(true) }

                // 更新点的序号
                EventBus.getDefault().post(PointIndexEvent(point, 1))
                EventBus.getDefault().post(RefreshEvent())
                TaskManager.getInstance().addTask(PointUploadTask(TaskIds.pointId(point), null, point))

                MainThreadUtils.post { pointController.showPointSavedDialog() }
            } else {
                MainThreadUtils.post { ToastUtils.showToast("打点失败") }
            }
        }
    }

    /**
     * infoView was inflated from the constructor context, so the cast requires that context to be
     * an Activity.
     */
    private fun navigateToPoi() {
        currentPoi?.also { current ->
            if (current.ready) {
                val location = VygLocation()
                location.lat = current.latitude
                location.lng = current.longitude
                location.address = current.title
                // The placeholder address is replaced by formatted coordinates before the route
                // search is launched.
                if (location.address == "未知位置") {
                    location.address = FormatUtils.formatCoordinates(location.lat,
                            location.lng)
                }
                cn.callalin.android.voyager.lib.business.routesearch.launch(infoView.context as Activity, location)
            } else {
                ToastUtils.showToast("正在加载数据")
            }
        } ?: ToastUtils.showToast("正在加载数据")
    }
}
