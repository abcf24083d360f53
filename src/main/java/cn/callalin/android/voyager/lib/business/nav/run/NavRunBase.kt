/*
 * Base class for an active navigation session on the AMap map. The constructor logs the start,
 * starts locating every 1000 ms and takes the last known fix. A subclass implements onPrepare,
 * calls start to build the vehicle marker, then calls startNavigation, which zooms in and
 * registers the location, camera and foreground listeners plus keep-alive. onLocation only stores
 * each fix, and updateCamera converts the stored fix to GCJ-02 and moves the camera and marker to
 * it. release undoes every registration, clears the overlays, resets the camera and calls
 * exitCallback. In emulator mode simulateGps feeds MockNavigator, and the end of the replay also
 * calls release.
 */
package cn.callalin.android.voyager.lib.business.nav.run

import android.content.Context
import android.os.Handler
import android.view.View

import cn.callalin.android.voyager.lib.business.dev.DevConfig
import cn.callalin.android.voyager.lib.business.home.HomePresenter
import cn.callalin.android.voyager.lib.business.keepalive.wake.KeepAliveManager
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.listener.MapStateListener
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavConfig
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavConfigStore
import cn.callalin.android.voyager.lib.business.nav.run.base.overlay.NavMarkerOverlay
import cn.callalin.android.voyager.lib.business.nav.run.base.overlay.NavRouteOverlay
import cn.callalin.android.voyager.lib.business.nav.run.base.ui.NavInfoPanel
import cn.callalin.android.voyager.lib.business.nav.run.base.ui.NavSettingDialog
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.ForegroundTracker
import cn.callalin.android.voyager.lib.framework.route.TraceRecorder
import cn.callalin.android.voyager.lib.framework.speech.VoicePromptManager
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.ToastUtils

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng

/**
 * 开始导航
 */
internal abstract class NavRunBase constructor(
        protected val mapController: AMapController,
        val viewHolder: HomePresenter.HomeViews,
        private val exitCallback: () -> Unit) : View.OnClickListener, LocationService.LocationCallback {

    private var routeGuide: NavRouteOverlay? = null
    private var markerOverlay: NavMarkerOverlay? = null

    /**
     * This handler is shared with MockNavigator and the delayed jobs here, so release's
     * removeCallbacksAndMessages(null) cancels all of them together.
     */
    protected val handler = Handler()
    protected val context: Context = viewHolder.mapView.context!!
    private val aMap = mapController.amap
    protected val navView: NavInfoPanel = NavInfoPanel(viewHolder)
    protected var navConfig: NavConfig = NavConfigStore.loadConfig()

    // 是否锁定镜头
    protected var followCamera = true

    /**
     * This field starts from the service's last fix and is then replaced by each onLocation call.
     * While it is null, updateCamera does nothing and resetCamera only restores the panel and
     * overlay.
     */
    private var lastLocation: VygLocation? = null

    init {
        // 记录事件
        TraceRecorder.getInstance().logNavigationStart()
        // 开启定位
        LocationService.getInstance().startLocation(1000)
        // 最后一个定位点
        lastLocation = LocationService.getInstance().lastLocation
    }

    /**
     * Exiting goes through a confirmation dialog: only the right-hand (confirm) button stops
     * speech and calls release with force = false.
     */
    override fun onClick(v: View) {
        when (v) {
            navView.exitLayout -> {
                // 退出导航
                CommonDialog(context, CommonDialog.Params(
                        "是否退出导航？", "取消", "确认", object : CommonDialog.ButtonListener() {
                    override fun onRightClick() {
                        VoicePromptManager.getInstance().stop()
                        release()
                    }
                })).show()
            }
            navView.settingLayout -> showNavConfigDialog()
            navView.continueNavTv -> {
                // 恢复镜头
                mapController.setOverlayState(true, true)
            }
        }
    }

    protected fun bindViews(autoFold: Boolean) {
        navView.setDetailMode(autoFold)
        navView.exitLayout.setOnClickListener(this)
        navView.settingLayout.setOnClickListener(this)
        navView.continueNavTv.setOnClickListener(this)
    }

    abstract fun onPrepare()

    /**
     * onPrepare runs before the marker overlay exists, so a subclass cannot move the marker from
     * inside onPrepare.
     */
    open fun start() {
        onPrepare()
        // 车辆标志图层
        markerOverlay = NavMarkerOverlay(mapController)
    }

    fun startNavigation() {
        // 延迟刷新路线引导
        startSimulation()

        updateCamera(true)
        mapController.zoomTo(18f)
        mapController.setOverlayState(true, true)
        // The order matters: the camera is centred with the current zoom first, then zoomed to 18,
        // then the overlay state is set and the overlay hidden.
        mapController.setOverlayVisible(false)

        // 监听定位信息
        LocationService.getInstance().addListener(this)
        // 监听镜头
        mapController.addMapStateListener(mapListener)
        // 监听切入前后台
        ForegroundTracker.getInstance().addListener(navStatusListener)
        // 开启保活
        KeepAliveManager.getInstance().startKeepAlive("BUSINESS_NAME_NAV")
    }

    /**
     * The route overlay is created lazily and reused, so later calls only redraw the route until
     * clearRouteGuides drops it.
     */
    protected fun startRouteGuide(route: VygRoute, trackModel: TrackModel) {
        if (routeGuide == null) {
            // 当前路线
            routeGuide = NavRouteOverlay(mapController)
        }
        routeGuide!!.showRoute(route, trackModel)
    }

    private fun showNavConfigDialog() {
        NavSettingDialog(context, {
            showRouteIncomplete()
        }) {
            // The new config from the dialog is applied only when NavRunChecker allows it;
            // otherwise the result is discarded.
            if (NavRunChecker.isAllowed()) {
                navConfig = it
                // 恢复镜头
                mapController.setOverlayState(true, true)
            }
        }.show()
    }

    open fun showRouteIncomplete() {
        ToastUtils.showToast("该路线数据不完整，无法查看趋势图")
    }

    protected fun updateCamera(resetMarker: Boolean) {
        if (lastLocation == null) return
        val location = lastLocation!!
        val latLng = CoordinateTransform.toGcj02(location.lng, location.lat)

        var bearing: Float
        var routeBear: Float

        // In follow-route mode the camera rotates and the marker keeps bearing 0. Otherwise the
        // map stays north-up and the marker itself is rotated.
        if (navConfig.followRouteDirection) {
            bearing = mapController.amap.cameraPosition.bearing
            // 角度修正：低速时保持当前朝向
            val targetBear = if (resetMarker) {
                // Below speed 1 the current camera bearing is kept, because a near-stationary fix
                // gives no useful heading. When resetMarker is false the target is 0 (north).
                if (location.speed < 1f) bearing else location.bearing
            } else 0f
            // Changes under 8 degrees are ignored to avoid jitter. For example, with the camera at
            // 90, a target of 95 keeps 90, while a target of 100 turns the camera to 100.
            if (!(Math.abs(targetBear - bearing) < 8)) {
                bearing = targetBear
            }
            routeBear = 0f
        } else {
            bearing = 0f
            // The location bearing is mirrored for the marker: a bearing of 30 gives 330. Below
            // speed 1 the value is -1, and it is passed to animateTo as is.
            routeBear = if (location.speed < 1f) -1f else 360 - location.bearing
        }

        // 地图镜头
        if (followCamera) {
            // The camera moves only while followCamera is true. The marker below is still animated
            // when the user has moved the map away.
            val cameraPosition = CameraPosition.builder()
                    // 朝向
                    .bearing(bearing)
                    // 位置
                    .target(LatLng(latLng.lat, latLng.lng))
                    // 倾斜角
                    .tilt(0f)
                    // 保持之前的等级
                    .zoom(aMap.cameraPosition.zoom)
                    .build()
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        }

        markerOverlay?.animateTo(latLng.lng, latLng.lat, routeBear)
    }

    /**
     * After 2000 ms the given points are handed to MockNavigator. When the replay finishes, it
     * calls release on this session.
     */
    protected fun simulateGps(gpsList: List<VygLatLng>) {
        if (DevConfig.showNavEmulator) {
            // 模拟GPS
            handler.postDelayed({
                MockNavigator.setRoutePoints(gpsList)
                MockNavigator.start(handler) {
                    release()
                }
            }, 2000)
        }
    }

    /**
     * The route and marker references are nulled after hiding, so a later start or startRouteGuide
     * builds fresh overlays.
     */
    open fun clearRouteGuides(exiting: Boolean) {
        routeGuide?.hide()
        routeGuide = null
        // 位移标志图层
        markerOverlay?.removeMarkers()
        markerOverlay = null
        // 恢复状态
        resetCamera(exiting)
    }

    /**
     * The exiting flag is inverted for navView.dismiss. The map is reset to north-up at zoom 14 on
     * the last fix.
     */
    private fun resetCamera(exiting: Boolean) {
        navView.dismiss(!exiting)
        mapController.setOverlayVisible(true)
        if (lastLocation == null) return
        val latLng = CoordinateTransform.toGcj02(lastLocation!!.lng, lastLocation!!.lat)
        val cameraPosition = CameraPosition.builder()
                // 朝向
                .bearing(0f)
                .target(LatLng(latLng.lat, latLng.lng))
                // 缩放级别
                .zoom(14f)
                .build()
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }

    fun release(force: Boolean = false) {
        // Clearing the handler first stops pending guide refreshes and emulator ticks from running
        // during the teardown that follows.
        handler.removeCallbacksAndMessages(null)
        // 结束保活
        KeepAliveManager.getInstance().stopKeepAlive("BUSINESS_NAME_NAV")
        // 结束定位
        LocationService.getInstance().removeListener(this)
        // 监听切入前后台
        ForegroundTracker.getInstance().removeListener(navStatusListener)
        // 结束镜头监听
        mapController.removeMapStateListener(mapListener)
        // 停止模拟定位
        if (DevConfig.showNavEmulator) MockNavigator.stop()
        // 移除导航信息
        clearRouteGuides(force)
        // 退出
        exitCallback()
        // 恢复定位状态
        LocationService.getInstance().ensureLocating()
        // 记录事件
        TraceRecorder.getInstance().logNavigationEnd()
    }

    /**
     * 镜头监听（是否跟随）
     */
    private val mapListener = object : MapStateListener() {
        // When the map state reports not visible, following stops and the panel switches mode.
        // When it becomes visible again, the camera re-centres at once with resetMarker = true.
        override fun onVisibleChanged(visible: Boolean) {
            followCamera = visible
            if (!visible) {
                navView.switchPanelMode(true)
            } else {
                updateCamera(true)
                navView.switchPanelMode(false)
            }
        }
    }

    private val navStatusListener = NavVoiceListener()

    /**
     * For remainLen 2500 the distance part uses formatOneDecimal(2.5) plus the kilometre unit,
     * while 800 gives "800" plus the metre unit. The arrival time is now + totalHour × 3,600,000
     * ms, split by DateUtils.splitDayAndTime into two appended parts.
     */
    protected fun announceRoute(loadSuccess: Boolean, totalHour: Float, remainLen: Float) {
        val info: StringBuilder = StringBuilder("火星路线开始为您导航,全程")
        info.append(if (remainLen > 1000) FormatUtils.formatOneDecimal(
                remainLen * 1.0 / 1000) + "公里" else remainLen.toInt().toString() + "米")
        if (loadSuccess) {
            val hours = totalHour.toInt()
            // For totalHour 1.5: hours = 1 and minutes = 30. For 2.0: 2 hours and no minutes. For
            // 0.25: no hours and 15 minutes. The hours == 0 check makes a value under one minute
            // still say 0 minutes.
            val minutes = ((totalHour - hours) * 60).toInt()
            val targetDateStr = DateUtils.splitDayAndTime(
                    (3600 * totalHour * 1000).toLong() + System.currentTimeMillis())
            info.append(",预计需要")
            if (hours > 0) {
                info.append(hours.toString() + "小时")
            }
            if (hours == 0 || minutes > 0) {
                info.append(minutes.toString() + "分钟")
            }
            info.append(",将在" + targetDateStr[0]).append(targetDateStr[1]).append("到达")
        }
        // 语音播报
        VoicePromptManager.getInstance().speakUrgent(info.toString())
    }

    /**
     * 延迟刷新路线引导线
     */
    protected fun startSimulation() {
        // This is a one-shot refresh 500 ms later. It does nothing if no route overlay exists by
        // then.
        handler.postDelayed({
            routeGuide?.updateGuideLine()
        }, 500)
    }

    override fun onLocation(location: VygLocation) {
        lastLocation = location
    }

    class NavVoiceListener : ForegroundTracker.ForegroundListener {

        override fun onEnterForeground() {

        }

        /**
         * The background notice is queued only when NavRunChecker allows it. Returning to the
         * foreground does nothing.
         */
        override fun onEnterBackground() {
            // 火星路线将继续为您导航
            if (NavRunChecker.isAllowed()) {
                VoicePromptManager.getInstance().enqueueSpeech("火星路线将继续为您导航", true)
            }
        }
    }
}
