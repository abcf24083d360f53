/*
 * Runs one drive from the NavParam start to its end through the AMapNavi engine, with the map and
 * views handled by NavRunBase. Building the controller registers a listener. Once the engine
 * reports init success, a drive route is calculated; the first successful calculation draws the
 * line and starts navigation, and later recalculations only redraw and announce. Engine callbacks
 * then feed remaining time and distance to the views, pass guidance text to voice output, and
 * release on arrival or failure. Fixes from onLocation go into the engine as external GPS; in
 * emulator mode the engine's simulated positions go back into LocationService.
 */
package cn.callalin.android.voyager.lib.business.nav.run.route2

import android.location.Location

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.dev.DevConfig
import cn.callalin.android.voyager.lib.business.home.HomePresenter
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.nav.run.NavRunBase
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.toGcjVygLatLng
import cn.callalin.android.voyager.lib.framework.route.toGpsLatLng
import cn.callalin.android.voyager.lib.framework.speech.VoicePromptManager
import cn.callalin.android.voyager.lib.util.ToastUtils

import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng

/**
 * 导航规划
 */
internal class NavPlanController(
        private val navParam: NavParam,
        mapController: AMapController,
        viewHolder: HomePresenter.HomeViews,
        onExit: () -> Unit)
    : NavRunBase(mapController, viewHolder, onExit) {
    private val tag = "NavPlanController"
    /**
     * Obtained once in init through getInstance; clearRouteGuides stops and destroys it.
     */
    private val amapNavi: AMapNavi
    private val naviListener: EmptyNaviListener

    init {
        amapNavi = AMapNavi.getInstance(context)
        // The whole start-up order (init success, then route calculation, then navigation start)
        // is chained through these overrides, not through direct calls.
        naviListener = object : EmptyNaviListener() {
            override fun onInitNaviSuccess() {
                showNavConfigDialog()
                LogUtils.error(tag, "onInitNaviSuccess")
            }

            override fun onInitNaviFailure() {
                showNaviFailure()
                LogUtils.error(tag, "onInitNaviFailure")
            }

            override fun onCalculateRouteSuccess(aMapCalcRouteResult: AMapCalcRouteResult?) {
                LogUtils.error(tag, "onCalculateRouteSuccess")
                if (aMapCalcRouteResult == null) return
                // Type 0 is the first calculation; any other type is a recalculation during a
                // running navigation, so the engine is not started again.
                when (aMapCalcRouteResult.calcRouteType) {
                    0 -> // 首次算路
                        if (aMapCalcRouteResult.errorCode == 0) {
                            drawLineOverlay()
                            startNaviEngine()
                        } else {
                            // 计算路线失败
                            showNaviFailure()
                        }
                    else -> {
                        // 重新算路成功，重新绘制路线
                        if (aMapCalcRouteResult.errorCode == 0) {
                            // The line is redrawn before any alert; recalculation types not listed
                            // below redraw without a spoken alert.
                            drawLineOverlay()
                            // 语音播报
                            when (aMapCalcRouteResult.calcRouteType) {
                                1 -> VoicePromptManager.getInstance().enqueueAlert("您已偏离路线，将为您重新规划路线")
                                2 -> VoicePromptManager.getInstance().enqueueAlert("前方道路拥堵，将为您重新规划路线")
                                7 -> VoicePromptManager.getInstance().enqueueAlert("前方道路关闭，将为您重新规划路线")
                                11 -> VoicePromptManager.getInstance().enqueueAlert("前方道路限行，将为您重新规划路线")
                            }
                        }
                    }
                }
            }

            override fun onCalculateRouteFailure(aMapCalcRouteResult: AMapCalcRouteResult?) {
                LogUtils.error(tag, "onCalculateRouteFailure")
                if (aMapCalcRouteResult == null) return
                // A failed first calculation ends the run; a failed recalculation only announces
                // it and leaves the current route and navigation running.
                if (aMapCalcRouteResult.calcRouteType == 0) {
                    showNaviFailure()
                    LogUtils.error(tag, "onCalculateRouteFailure " + aMapCalcRouteResult.errorDetail)
                } else {
                    VoicePromptManager.getInstance().enqueueAlert("重新规划路线失败")
                }
            }

            override fun onNaviInfoUpdate(naviInfo: NaviInfo?) {
                LogUtils.error(tag, "onNaviInfoUpdate")
                if (naviInfo != null) {
                    updateNaviInfo(naviInfo)
                }
            }

            override fun onGetNavigationText(s: String?) {
                if (s == null) return
                speakVoice(s)
                LogUtils.error(tag, "speakVoiceBroadcast $s")
            }

            override fun onArriveDestination() {
                LogUtils.error(tag, "onArriveDestination")
                // Arrival and the end of emulated navigation are handled alike: the arrival tip is
                // spoken urgently and the run is released.
                VoicePromptManager.getInstance().speakUrgent(CallalinConfig.getContext().getString(R.string.vyg_nav_arrived_tip))
                release()
            }

            override fun onEndEmulatorNavi() {
                LogUtils.error(tag, "onEndEmulatorNavi")
                VoicePromptManager.getInstance().speakUrgent(CallalinConfig.getContext().getString(R.string.vyg_nav_arrived_tip))
                release()
            }

            override fun onLocationChange(aMapNaviLocation: AMapNaviLocation?) {
                // Only in emulator mode: the engine's simulated position is converted with
                // toGpsLatLng and pushed into LocationService, so it reaches the rest of the app
                // as a normal fix; otherwise this callback does nothing.
                if (DevConfig.showNavEmulator && aMapNaviLocation != null) {
                    // 导航器模拟GPS到VYG的定位
                    val location = VygLocation()
                    val gpsLatLng = LatLng(aMapNaviLocation.coord.latitude, aMapNaviLocation.coord.longitude).toGpsLatLng()
                    location.lat = gpsLatLng.latitude
                    location.lng = gpsLatLng.longitude
                    location.accuracy = aMapNaviLocation.accuracy
                    location.bearing = aMapNaviLocation.bearing
                    location.speed = aMapNaviLocation.speed
                    location.time = aMapNaviLocation.time
                    LocationService.getInstance().setLocation(location)
                }
            }
        }

        amapNavi.addAMapNaviListener(naviListener)
    }

    override fun onPrepare() {
        bindViews(true)
    }

    /**
     * 计算驾车路线
     */
    private fun showNavConfigDialog() {
        // 驾车
        var strategy = 0
        // Starts the drive route calculation, whose result comes back in onCalculateRouteSuccess
        // or onCalculateRouteFailure. If strategyConvert throws, strategy keeps its default of 0.
        try {
            strategy = amapNavi.strategyConvert(true, false, false, false, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val start = navParam.start
        // One start and one end are passed; the null argument means no waypoints are given.
        val startList = ArrayList<NaviLatLng>()
        startList.add(start)
        val endList = ArrayList<NaviLatLng>()
        endList.add(navParam.end)
        amapNavi.calculateDriveRoute(startList, endList, null, strategy)
    }

    /**
     * 开始[真实|模拟]导航
     */
    private fun startNaviEngine() {
        // Reached only from the first successful route calculation.
        val navType: Int
        if (DevConfig.showNavEmulator) {
            // Real fixes are stopped so positions come only from the emulator through
            // onLocationChange.
            LocationService.getInstance().stopLocation()
            // 模拟导航
            navType = 2
            amapNavi.startNavi(navType)
        } else {
            // Set before startNavi so the engine uses the fixes that onLocation passes in through
            // setExtraGPSData.
            amapNavi.setIsUseExtraGPSData(true) // 使用外部传入的定位数据
            // GPS导航
            navType = 1
            amapNavi.startNavi(navType)
        }
        startNavigation()
    }

    private fun drawLineOverlay() {
        // 绘制
        val naviPath = amapNavi.naviPath
        // 获取路径规划线路，用作显示
        val list = naviPath.coordList
        // Each engine coordinate is converted with toGcjVygLatLng before it is drawn.
        val latLngList = ArrayList<VygLatLng>()
        for (latLng in list) {
            latLngList.add(VygLatLng(latLng.latitude, latLng.longitude).toGcjVygLatLng())
        }
        // An empty path draws nothing and startRouteGuide is not called.
        if (latLngList.isEmpty()) {
            LogUtils.error(tag, "drawLineOverlay latLngList is empty")
            return
        }
        // The whole path becomes a single TrackItemModel inside a single TrackModel, passed with
        // an empty VygRoute.
        val model = TrackModel()

        val model1 = TrackModel.TrackItemModel()
        model1.trace = ArrayList()
        val trace = model1.trace!!
        trace.addAll(latLngList)

        model.traceList = ArrayList()
        val traceList = model.traceList!!
        traceList.add(model1)

        startRouteGuide(VygRoute(), model)
    }

    /**
     * Set by the first info update; until then the route has not been announced and speakVoice
     * drops all guidance text.
     */
    private var infoShown = false

    private fun updateNaviInfo(naviInfo: NaviInfo) {
        if (!infoShown) {
            infoShown = true
            // Time is divided by 3600, so a pathRetainTime of 5400 is passed as 1.5; distance is
            // passed unchanged. This runs only once per controller.
            announceRoute(true, naviInfo.pathRetainTime.toFloat() / 3600, naviInfo.pathRetainDistance.toFloat())
        }
        // The distance panel is refreshed on each info update, but only while the camera is
        // following.
        if (followCamera) {
            navView.updateDistanceInfo(true, naviInfo.pathRetainTime.toFloat() / 3600, naviInfo.pathRetainDistance.toFloat())
        }
    }

    /**
     * Each fix is forwarded to the engine as external GPS data, and startSimulation and
     * updateCamera(true) run for every fix.
     */
    override fun onLocation(location: VygLocation) {
        super.onLocation(location)
        amapNavi.setExtraGPSData(1, toAmapLocation(location))
        startSimulation()
        updateCamera(true)
    }

    private fun speakVoice(title: String?) {
        // Guidance text is dropped rather than queued when no info update has arrived yet, when
        // voice broadcast is off in navConfig, or while another prompt is still speaking.
        if (!infoShown || !navConfig.voiceBroadcast) return
        // 正在播报时不插入新的语音
        val voicePromptManager = VoicePromptManager.getInstance()
        if (voicePromptManager.isSpeaking || title == null) return
        VoicePromptManager.getInstance().enqueueAlert(title)
    }

    private fun toAmapLocation(location: VygLocation): Location {
        // Builds an Android Location with provider "gps" from the VygLocation fields, in the form
        // setExtraGPSData takes.
        val aLocation = Location("gps")
        aLocation.latitude = location.lat
        aLocation.longitude = location.lng
        aLocation.accuracy = location.accuracy
        aLocation.speed = location.speed
        aLocation.time = location.time
        aLocation.bearing = location.bearing
        return aLocation
    }

    /**
     * 启动导航失败
     */
    private fun showNaviFailure() {
        // Used on init failure and on a failed first route calculation: the toast is shown first,
        // then the run is released.
        ToastUtils.showToast("导航失败，请稍后重试")
        release()
    }

    override fun clearRouteGuides(fromUser: Boolean) {
        // Base cleanup runs first, then the engine is stopped and destroyed.
        super.clearRouteGuides(fromUser)
        // 停止导航
        amapNavi.stopNavi()
        amapNavi.destroy()
    }

}
