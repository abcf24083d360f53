/*
 * Shows a route on a map, lets the user step through its track points, and adds a new point at the
 * selected one. loadData hands the route to RoutePointController and registers for EventBus
 * events. showTrack draws the track, sizes the seek bar to the point count and selects the first
 * point. After that, the seek bar and the two step buttons move the controller's selection. The
 * toolbar's add button passes the selected point to PointCreator, whose onPoint callback asks the
 * controller to show the add dialog.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

import android.view.View
import android.widget.ImageView

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlayOptions
import cn.callalin.android.voyager.lib.business.point.PointCreator
import cn.callalin.android.voyager.lib.business.point.PointListener
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.business.route.detail.RoutePointController
import cn.callalin.android.voyager.lib.framework.event.PointIndexEvent
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.framework.widget.SingleSeekBar
import cn.callalin.android.voyager.lib.util.ToastUtils

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker

import de.greenrobot.event.EventBus

class RouteAddPointFragment : MapBaseFragment(), PointListener {
    /**
     * The fragment is passed in as the PointListener, so created points come back through onPoint.
     */
    private val pointPresenter = PointCreator(this)

    /**
     * Read once, on first access, from the fragment argument stored under the route key;
     * checkArguments and loadData both depend on it.
     */
    private val route: VygRoute? by lazy {
        arguments?.getSerializable("key.route") as VygRoute
    }

    /**
     * The controller keeps a back-reference to this fragment, which onDestroy clears.
     */
    private val routeDetailController = RoutePointController(this)

    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__route_add_point
    }

    override fun checkArguments(): Boolean {
        return route != null
    }


    override fun initView(view: View?) {
        super.initView(view)
        //修改标题
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).titleView.text = "添加点"
        //修改返回按钮
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).setLeftIconClickListener {
            // Copied to a local so it can be smart-cast; it finishes only while the fragment is
            // still attached.
            val activity = activity
            if (activity != null && isAdded) {
                activity.finish()
            }
        }
        //设置添加按钮
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).setRightButton("添加", View.OnClickListener {
            // Null until the controller has a selected point, in which case a loading toast is
            // shown instead.
            val point = routeDetailController.currentPoint
            if (point != null) {
                pointPresenter.createPointFromLatLng(point, route)
            } else {
                ToastUtils.showToast("数据加载中")
            }
        })
        // Passing null gives the map view no saved state, so the map is always created fresh.
        mapView.onCreate(null)
        val map = mapView.map
        val uiSettings = map.uiSettings
        uiSettings.isZoomControlsEnabled = false
        // Both buttons share one listener, which tells them apart by comparing view identity.
        requireView().findViewById<ImageView>(R.id.imgReduce).setOnClickListener(stepClickListener)

        requireView().findViewById<ImageView>(R.id.imgAdd).setOnClickListener(stepClickListener)
    }

    override fun loadData() {
        val route = this.route
        if (route != null) {
            // The loading state stays until showTrack calls showContentKeepError.
            showLoading()
            routeDetailController.loadRoute(route)
        }
        // Registration happens even when route is null; onDestroy unregisters.
        EventBus.getDefault()
            .register(this)
    }

    override fun onPoint(point: VygPoint) {
        routeDetailController.showAddPointDialog(point)
    }


    /**
     * EventBus delivers this on the main thread because of its method name. Events without a point
     * draw nothing.
     */
    fun onEventMainThread(event: PointIndexEvent) {
        val point = event.point
        if (point != null) {
            MapHelper.createMarker(context, aMap, MapHelper.toMarkerParams(point))
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        // Detaches the controller so it stops calling back into a destroyed fragment.
        routeDetailController.fragment = null
        EventBus.getDefault().unregister(this)
    }



    private var stepClickListener = View.OnClickListener {
        if (it == requireView().findViewById<ImageView>(R.id.imgReduce)) {
            routeDetailController.selectPrevious(mapView)
        } else if (it == requireView().findViewById<ImageView>(R.id.imgAdd)) {
            routeDetailController.selectNext(mapView)
        }
    }

    override fun getStatName(): String = "添加打点页"

    /**
     * Example: with pointCount 50, the seek bar max is 49, so progress 0..49 maps directly to
     * point indices. With an empty or missing trace list, only the content is shown; no overlay is
     * drawn and no listener is attached.
     */
    fun showTrack(track: TrackModel?, pointCount: Int) {
        showContentKeepError()
        if (!CollectionUtils.isEmpty(track?.traceList)) {
            requireView().findViewById<SingleSeekBar>(R.id.singleSeekBar).setMax(pointCount - 1)
            requireView().findViewById<SingleSeekBar>(R.id.singleSeekBar).setOnProgressListener(object : SingleSeekBar.OnProgressListener {

                override fun onProgressChanged(progress: Int) {
                    routeDetailController.selectPoint(mapView, progress, false)
                }
            })
            val manager = mapController.gestureHandler
            // The route is drawn as selected, and its marker clicks go to a listener that does
            // nothing itself.
            manager.addOverlay(RouteOverlayOptions(route!!, track)
                    .setSelected(true)
                    .setMarkerClickListener(NoopMarkerClickListener))
            // Starts the selection at the first point, so the add button has a currentPoint.
            routeDetailController.selectPoint(mapView, 0, false)

        }
    }

    private object NoopMarkerClickListener : AMap.OnMarkerClickListener {
        /**
         * Returning false leaves the map's default marker click handling in place.
         */
        override fun onMarkerClick(marker: Marker): Boolean = false
    }
}
