/*
 * Runs an interactive route-drawing mode on an AMap map, either hand painting or planning
 * depending on the tool type. Construction attaches a status layout and registers click, camera
 * and marker listeners. Each "add" tap takes the rounded GPS map centre and hands it to the
 * subclass's drawRoute, while "back" pops the latest entry off the parallel stacks of points,
 * markers, polylines and distances. "Finish" opens a save dialog. Saving builds a VygRoute on a
 * background task, renders a cover on the main thread, inserts the route through RouteDao, then
 * releases the tool. Both release and a successful save end in the onExit callback.
 */
package cn.callalin.android.voyager.lib.business.home.controller

import android.app.Activity
import android.app.Dialog
import android.graphics.Point
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.home.listener.MapToolsType
import cn.callalin.android.voyager.lib.business.home.HomePresenter.HomeViews
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.controller.TextureMapController
import cn.callalin.android.voyager.lib.business.map.mark.MarkItem
import cn.callalin.android.voyager.lib.business.map.mark.MarkType
import cn.callalin.android.voyager.lib.business.map.mark.MarkerStatus
import cn.callalin.android.voyager.lib.business.map.mark.MarkerView
import cn.callalin.android.voyager.lib.business.point.PointCreator
import cn.callalin.android.voyager.lib.business.point.PointListener
import cn.callalin.android.voyager.lib.business.route.save.RouteSaveDialog
import cn.callalin.android.voyager.lib.business.route.save.RouteSaveInParam
import cn.callalin.android.voyager.lib.business.route.track.TraceFileWriter
import cn.callalin.android.voyager.lib.business.trace.paser.cover.CoverMaker
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.event.RouteEvent2
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.model.VygRouteExtraInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.toGpsLatLng
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import de.greenrobot.event.EventBus
import java.io.File
import java.util.ArrayList
import java.util.EmptyStackException
import java.util.HashMap
import java.util.Stack

/**
 * Subclasses supply drawRoute, onMapChanged and onRouteSaved. The init block at the bottom calls
 * the open setupListeners from the base constructor, so an override runs before the subclass's own
 * properties are initialized.
 */
abstract class BaseToolController(
        protected val mapViewHolder: HomeViews,
        val mapController: AMapController,
        toolsType: MapToolsType,
        private val onExit: () -> Unit
) : PointListener {

    /**
     * name holds the marker's sequence number as text. data holds a LatLng when the marker comes
     * from addPoint, and the VygPoint delivered through onPoint once the point has been filled in.
     */
    inner class PointData(val name: String?, val data: Any?)

    private val logTag = "BaseToolController"

    /**
     * Inflated with no parent, added to mapViewHolder.extraLayout in init and removed again in
     * release.
     */
    private val extraLayout = View.inflate(mapViewHolder.extraLayout.context, R.layout.vyg__map_status_ui_route, null) as FrameLayout
    /**
     * Filled only by onPoint, so saveRoute includes just those markers whose point has been filled
     * in.
     */
    private val markerPointMap = HashMap<Marker, VygPoint>()

    /**
     * Built on first use, with this controller as the PointListener, so results come back through
     * onPoint.
     */
    private val makePointHelper : PointCreator by lazy {
        PointCreator(this)
    }

    // 记录已绘制的marker，便于撤销删除
    private val markers = Stack<Marker>()
    // 记录已经绘制的点
    protected val points = Stack<LatLng>()
    // 记录路段
    protected val polylines = Stack<Polyline>()
    // 记录路线长度
    protected val distances = Stack<Double>()
    // 路线生成
    protected val routeBuilder = TraceFileWriter()

    /**
     * Set by every marker click; onPoint applies its result to this marker and does nothing while
     * it is null.
     */
    private var currentMarker: Marker? = null
    /**
     * Moved only by addPoint and undoLastPoint; drawRoute receives it as the segment start, and it
     * is null before the first point.
     */
    protected var lastPoint: LatLng? = null
        private set
    /** 总距离，km */
    protected var totalDistance: Double = 0.0

    protected var routeLine: Polyline? = null

    private val isHandPaint: Boolean by lazy {
        toolsType == MapToolsType.HAND
    }

    /**
     * Chooses the marker style: PAINTING for hand-drawn routes, PLANNING otherwise.
     */
    protected val status: MarkerStatus by lazy {
        if (isHandPaint) MarkerStatus.PAINTING else MarkerStatus.PLANNING
    }

    /**
     * 设置监听
     */
    protected open fun setupListeners() {
        mapController.setOverlayState(false, false)

        // 回退点和添加点
        mapViewHolder.extraLayout.findViewById<ImageView>(R.id.imgBackPoint).setOnClickListener(clickListener)
        mapViewHolder.extraLayout.findViewById<TextView>(R.id.tvBackPoint).setOnClickListener(clickListener)
        mapViewHolder.extraLayout.findViewById<ImageView>(R.id.anchorIv).setOnClickListener(clickListener)
        mapViewHolder.extraLayout.findViewById<TextView>(R.id.tvAddPoint).setOnClickListener(clickListener)

        //完成手绘或者是规划
        mapViewHolder.extraLayout.findViewById<ImageView>(R.id.imgFinish).setOnClickListener(clickListener)
        mapViewHolder.extraLayout.findViewById<TextView>(R.id.tvFinish).setOnClickListener(clickListener)

        // Both listeners are removed again in release; the camera listener is also detached while
        // a save is in progress.
        mapController.addCameraChangeListener(cameraChangeListener)
        mapController.addMarkerClickListener(markerClickListener)
    }

    /**
     * Clears the activity reference first, so a later showLoading call creates no visible dialog.
     * Then it removes every drawn overlay and the layout, unregisters the listeners and finally
     * invokes onExit.
     */
    protected open fun release() {
        activity = null
        dismissLoading()
        if (textureMapController != null) {
            textureMapController!!.onDestroy()
        }

        for (marker in markers) {
            marker.remove()
        }
        markers.clear()

        for (line in polylines) {
            line.remove()
        }
        polylines.clear()

        if(routeLine != null){
            routeLine!!.remove()
            routeLine=null
        }

        mapViewHolder.extraLayout.removeView(extraLayout)
        mapController.removeCameraChangeListener(cameraChangeListener)
        mapController.removeMarkerClickListener(markerClickListener)
        onExit()
    }

    private val cameraChangeListener = object : AMap.OnCameraChangeListener {
        override fun onCameraChangeFinish(position: CameraPosition?) {

        }

        // onCameraChange fires repeatedly while the map moves, so the subclass sees each
        // intermediate centre, not just the final position.
        override fun onCameraChange(position: CameraPosition?) {
            onMapChanged()
        }
    }

    /**
     * Returning true consumes the click only for ROUTE_PLAN_POINT markers; any other marker
     * returns false and gets AMap's default handling. A marker that already carries a VygPoint
     * opens the point editor, while a fresh marker carrying a numbered LatLng starts point
     * creation at that location.
     */
    private val markerClickListener = AMap.OnMarkerClickListener { marker ->
        currentMarker = marker
        var viewed = false
        val markItem = marker.`object` as? MarkItem
        if (markItem != null && markItem.type == MarkType.ROUTE_PLAN_POINT) {
            val pointData = markItem.value as? PointData

            if (pointData != null) {
                val data = pointData.data
                if (data is VygPoint) {
                    makePointHelper.startMakePointActivity(data, 3)
                } else if (!TextUtils.isEmpty(pointData.name)) {
                    this.makePointHelper.createPointFromMapLatLng(pointData.data as? LatLng)
                }
            }
            viewed = true
        }
        viewed
    }

    /**
     * 回退点取消
     */
    protected open fun undoLastPoint() {
        // pop comes before peek, so removing the only point still deletes its marker and then
        // lands in the EmptyStackException branch with lastPoint set to null, leaving polylines
        // and distances untouched. With three points and two segments, the third point and marker
        // go, lastPoint becomes the second point, and the last segment and its distance are
        // subtracted.
        try {
            points.pop()
            val marker = markers.pop()
            marker.remove()
            markerPointMap.remove(marker)
            lastPoint = points.peek()

            val line = polylines.pop()
            line.remove()
            totalDistance -= distances.pop()
        } catch (e: EmptyStackException) {
            lastPoint = null
        } catch (e: ArrayIndexOutOfBoundsException) {
            LogUtils.error(logTag, e.message)
        } finally {
            // Runs on every path, including empty stacks, so the subclass always redraws after an
            // undo.
            onMapChanged()
        }
    }

    /**
     * Each action has an icon and a text label, and both views trigger the same handler.
     */
    private val clickListener = View.OnClickListener { v ->
        val id = v.id
        when (id) {
            R.id.imgBackPoint, R.id.tvBackPoint -> undoLastPoint()
            R.id.anchorIv, R.id.tvAddPoint -> addMapCenterPoint()
            R.id.imgFinish, R.id.tvFinish -> finishRoute()
        }
    }

    /**
     * Captured once at construction; used as the dialog context and checked before showing the
     * loading dialog.
     */
    private var activity: Activity? = CallalinConfig.getCurrentActivity()

    /**
     * 添加地图上心点作为路线节点
     */
    private fun addMapCenterPoint() {

        val endPoint = mapCenter

        // mapCenter is rounded to six decimals, so tapping "add" again without moving the map
        // gives the same coordinate and is rejected here.
        if (endPoint == lastPoint) {
            ToastUtils.showToast("请不要重复打点")
            return
        }

        drawRoute(lastPoint, endPoint)
    }

    /**绘制路线 */
    abstract fun drawRoute(lastPoint: LatLng?, endPoint: LatLng)

    /** 获取地图中心点 */
    protected val mapCenter: LatLng
        get() {
        // The screen centre is x plus half the width in integer pixels, for example x = 0 and
        // width 1081 gives 540. AMap's projection turns it into map coordinates, which are then
        // converted to GPS and rounded to six decimal places through the formatted string.
        val mapView = mapController.mapView
        val right = mapView.right
        val left = mapView.left
        val top = mapView.top
        val bottom = mapView.bottom
        val mapCenter = Point((mapView.x + (right - left) / 2).toInt(), (mapView.y + (bottom - top) / 2).toInt())
        var center = mapController.amap.projection.fromScreenLocation(mapCenter)
        center = center.toGpsLatLng() //高德转GPS误差
        val latitude = FormatUtils.formatSixDecimal(center.latitude).toDouble() //保留6位小数
        val longitude = FormatUtils.formatSixDecimal(center.longitude).toDouble() //保留6位小数
        return LatLng(latitude, longitude)
    }

    /**地图改变 */
    abstract fun onMapChanged()

    private var textureMapController: TextureMapController? = null

    /**
     * 路线完成
     */
    private fun finishRoute() {
        // With fewer than two points nothing can be saved, so the trace file is deleted and the
        // tool exits at once.
        if (points.size < 2) {
            if (isHandPaint) {
                ToastUtils.showToast("当前点个数小于2,无法生成手绘路线,保存失败")
            } else {
                ToastUtils.showToast("当前点个数小于2,无法生成规划路线,保存失败")
            }
            deleteRouteFile()
            release()
            return
        }

        val saveDialog = RouteSaveDialog()
        val param = RouteSaveInParam()

        // The first and last entries of points give the start and end coordinates of the route
        // shown in the dialog.
        param.autoFillDefaultName = true
        if (points.size > 0) {
            param.startLat = points.first().latitude
            param.startLng = points.first().longitude
            param.endLat = points.last().latitude
            param.endLng = points.last().longitude
        }

        saveDialog.setSaveParam(param)
        saveDialog.setListener(object : RouteSaveDialog.SaveDialogListener {
            override fun onSaved(routeTitle: String, open: Boolean, extraInfo: VygRouteExtraInfo) {
                // The dialog cannot be cancelled while saving; it is dismissed in release or in
                // the cover failure branch.
                showLoading("正在保存路线", false, false)
                saveRoute(routeTitle, open, extraInfo)
            }

            override fun onDiscard() {
                ToastUtils.showToast(if (isHandPaint) "放弃手绘" else "放弃规划")
                deleteRouteFile()
                release()
            }

            // Cancelling leaves every point and overlay in place, so drawing can continue.
            override fun onCancel() {

            }
        })
        saveDialog.showSaveDialog(true, true)
    }

    /**
     * 删除路线文件
     */
    private fun deleteRouteFile() {
        try {
            // Errors are logged and never propagate, so discard and the short-route exit still
            // reach release.
            File(routeBuilder.tracePath).delete()
        } catch (ex: Exception) {
            LogUtils.error(logTag, ex.toString())
        }

    }

    /**
     * 保存路线
     * @param title 路线标题
     */
    private fun saveRoute(title: String, open: Boolean, extraInfo: VygRouteExtraInfo?) {
        // The camera listener is detached so that onMapChanged does not fire during the save; the
        // cover failure path attaches it again.
        val choosePlanLl : LinearLayout = mapViewHolder.extraLayout.findViewById(R.id.choosePlanLl)
        choosePlanLl.visibility = View.INVISIBLE

        mapController.removeCameraChangeListener(cameraChangeListener)
        if (routeLine != null) {
            routeLine!!.remove()
        }
        // Building the route and calling onRouteSaved happen off the main thread, and subclass
        // implementations must respect that.
        CallalinConfig.executeTask(Runnable {
            //初始化生成路线对象
            val route = VygRoute()
            route.title = title
            route.routeVersion = VygRoute.ROUTE_VERSION_1
            route.createTime = System.currentTimeMillis()
            // totalDistance is in km and the route stores whole metres, for example 1.2345 becomes
            // 1234.
            route.distance = (totalDistance * 1000).toLong()
            if (isHandPaint) {
                route.type = VygRoute.TYPE_HAND
            } else {
                route.type = VygRoute.TYPE_PLAN
            }
            route.sourceType = VygRoute.SOURCE_TYPE_RECORD
            route.open = open
            route.extraInfo = extraInfo
            route.updateTime = route.createTime
            // Order follows the markers as they were added.
            route.points = ArrayList(markers.mapNotNull { markerPointMap[it] })
            route.pointCount = if (route.points == null) 0L else route.points!!.size.toLong()
            route.isCurrentDevice = true
            route.setUser()

            onRouteSaved(route)

            val routes = ArrayList<VygRoute>()
            routes.add(route)

            // The cover is rendered on the main thread, on a TextureMapController built over the
            // home map view. The route is stored only after the cover succeeds.
            MainThreadUtils.post(Runnable {
                textureMapController = TextureMapController(mapViewHolder.mapView)
                val coverMaker = CoverMaker()
                coverMaker.generateAll(textureMapController!!.mapView, routes, object : CoverMaker.CoverCallback {
                    override fun onSuccess() {
                        CallalinConfig.executeTask(Runnable {
                            // An id above zero counts as success. release runs on the main thread
                            // in both outcomes, and only success opens the detail page and posts
                            // RouteEvent2.
                            val id = RouteDao.getInstance().insertRoute(route)
                            val suc = id > 0
                            MainThreadUtils.post(Runnable {
                                release()
                                if (suc) {
                                    ToastUtils.showToast("保存成功~")
                                    //跳转详情页面
                                    Navigator.openRouteDetail(route.rid, route.localId, "", false, true)
                                    EventBus.getDefault().post(RouteEvent2(route))
                                } else {
                                    ToastUtils.showToast("保存失败~")
                                }
                            })
                        })
                    }

                    // On failure the tool stays active: the temporary texture map is destroyed and
                    // camera updates resume, so the user can try saving again.
                    override fun onFailure() {
                        dismissLoading()
                        textureMapController?.onDestroy()
                        textureMapController = null
                        mapController.addCameraChangeListener(cameraChangeListener)
                        ToastUtils.showToast("保存失败~")
                    }
                })
            })
        })
    }

    /**
     * 路径保存 回调
     */
    abstract fun onRouteSaved(route: VygRoute)

    /**
     * 添加点
     * @param endPoint 需要添加的点的位置
     */
    protected fun addPoint(endPoint: LatLng) {
        // The number is 1-based and derived from the current count, for example with two points
        // the new marker is labelled "3".
        val currentPos = (points.size + 1).toString()
        val markerParams = MapHelper.MarkerParams(endPoint.latitude, endPoint.longitude)
                .setNumber(currentPos)
                .setAnchorY(0.5f)
                .setStatus(status)
        //画标记
        val markerData = MarkerView.MarkerData(markerParams.status, markerParams.number, markerParams.index, markerParams.snippet)

        val marker = MapHelper.createMarker(mapViewHolder.extraLayout.context, mapController.amap, markerParams, markerData)
        marker.zIndex = 2f
        // The tag stores the number and the raw LatLng, which sends a click on this marker to
        // createPointFromMapLatLng. Only markers and points are pushed here; polylines and
        // distances have their own stacks, which undo pops separately.
        marker.`object` = MarkItem(MarkType.ROUTE_PLAN_POINT, PointData(currentPos, endPoint))
        markers.push(marker)
        points.add(endPoint)
        lastPoint = endPoint
    }

    private var loadingDialog: Dialog? = null
    /**
     * 显示loading
     * @param loadText loading内容
     * @param isCancelable 是否可以取消
     * @param cancelOutside 外部是否可以点击
     */
    protected fun showLoading(loadText: String, isCancelable: Boolean, cancelOutside: Boolean) {
        // The dialog is created once and reused. Its text changes only for non-empty input, and it
        // is shown only while the captured activity exists and is not destroyed.
        if (loadingDialog == null) {
            loadingDialog = Dialog(activity, R.style.vyg_dialog_style_transparent)
            loadingDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            loadingDialog?.setContentView(R.layout.vyg__loading_dialog)
        }
        if (StringUtils.isNotEmpty(loadText)) {
            val text = loadingDialog?.findViewById<TextView>(R.id.net_loading_tv)
            if (text != null) text.text = loadText
        }
        loadingDialog?.setCanceledOnTouchOutside(cancelOutside)
        loadingDialog?.setCancelable(isCancelable)
        if(activity != null && !activity!!.isDestroyed){
            loadingDialog?.show()
        }
    }

    protected fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Rebuilds the clicked marker's icon from the new point's description and style while keeping
     * its number. It then retags the marker with the VygPoint so that the next click opens the
     * editor, and records the point for saveRoute.
     */
    override fun onPoint(point: VygPoint) {
        val marker = currentMarker ?: return
        var name: String? = null
        val markerItem = marker.`object`
        if (markerItem is MarkItem) {
            if (markerItem.value is PointData) {
                val pointData = markerItem.value
                name = pointData.name
            }
        }
        val markerData = MarkerView.MarkerData(status)
        markerData.description = point.getMarkerDesc()
        markerData.count = point.style
        markerData.text = name

        val markerView = MarkerView(mapViewHolder.extraLayout.context, null)
        val markerV = markerView.bindData(markerData)
        marker.setAnchor(markerV, 0.8f)
        val bd = BitmapDescriptorFactory.fromView(markerView)
        marker.setIcon(bd)
        marker.`object` = MarkItem(MarkType.ROUTE_PLAN_POINT, PointData(name, point))
        markerPointMap[marker] = point
    }

    /**
     * Placed after every property initializer, so the listeners and extraLayout already exist when
     * setupListeners runs.
     */
    init {
        mapViewHolder.extraLayout.addView(extraLayout)
        setupListeners()
    }
}
