/*
 * Base screen for route clipping. initView sets up the toolbar, map and step buttons, then creates
 * the presenter. loadContent asks the presenter to load the route by its ids. The presenter
 * answers through showRoute with the route, model and point count, which sets the seek-bar range,
 * adds the overlay and selects the first through last point. Drags and step buttons go to the
 * presenter, and subclasses supply the title, markers, confirm action and segment reaction. The
 * presenter is lateinit and assigned only at the end of initView, so reading it earlier throws.
 */
package cn.callalin.android.voyager.lib.business.route.detail.clip

import android.view.View
import android.widget.FrameLayout
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlayOptions
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.widget.DoubleSeekBar
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import kotlinx.android.synthetic.main.vyg__common_custom_toolbar.*
import kotlinx.android.synthetic.main.vyg__route_clip.*

abstract class RouteClipBaseFragment : MapBaseFragment() {

    // A missing argument or bundle gives 0, which checkArguments treats as absent.
    private val routeId: Long by lazy {
        arguments?.getLong("key.routeID") ?: 0L
    }

    private val routeLocalId: Long by lazy {
        arguments?.getLong("key.routeLocalId") ?: 0L
    }

    protected lateinit var presenter: RouteClipPresenter

    private var selectable = false

    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__route_clip

    }

    // At least one of the two ids must be positive. If both are 0, the check fails.
    override fun checkArguments(): Boolean {
        return routeId > 0 || routeLocalId > 0
    }

    override fun initView(view: View?) {
        super.initView(view)
        common_toolbar.titleView.text = getTitleText()
        common_toolbar.setLeftIconClickListener(View.OnClickListener {
            // Once the fragment is detached the activity can be null, and the click then does
            // nothing.
            val activity = activity ?: return@OnClickListener
            if (isAdded) {
                activity.finish()
            }
        })
        common_toolbar.setRightButton("确定", View.OnClickListener {
            // Null track points mean the route has not loaded yet. The toast replaces the call to
            // onConfirm.
            if (presenter.getTrackPoints() == null) {
                ToastUtils.showToast("路线加载中，请稍后再试")
            } else {
                onConfirm()
            }
        })
        mapView?.onCreate(null)
        // The `!!` throws if the map view or its map is null.
        mapView?.map!!.uiSettings!!.isZoomControlsEnabled = false

        imgStartReduce.setOnClickListener(stepButtonListener)
        imgStartAdd.setOnClickListener(stepButtonListener)
        imgEndReduce.setOnClickListener(stepButtonListener)
        imgEndAdd.setOnClickListener(stepButtonListener)

        // The listeners set above read the presenter only when clicked, so creating it last is
        // enough.
        presenter = RouteClipPresenter(this@RouteClipBaseFragment)
    }

    abstract fun getTitleText(): String

    abstract fun onConfirm()

    abstract fun createStartMarkerOptions(latLng: LatLng): MarkerOptions

    abstract fun createEndMarkerOptions(latLng: LatLng): MarkerOptions

    protected open fun setSelectable(value: Boolean) {
        selectable = value
    }

    protected open fun getSelectable(): Boolean {
        return selectable
    }

    // The clicked view is matched against the four step buttons. Reduce buttons move a point
    // backward and add buttons move it forward. This property is initialized at construction and
    // reads the views only on click.
    private val stepButtonListener = View.OnClickListener { view ->
        when (view) {
            imgStartReduce -> presenter.moveStartBackward()
            imgStartAdd -> presenter.moveStartForward()
            imgEndReduce -> presenter.moveEndBackward()
            imgEndAdd -> presenter.moveEndForward()
        }
    }

    fun getMapFrameLayout(): FrameLayout {
        return mapFrameLayout
    }

    override fun loadContent() {
        loadRoute()
    }

    fun loadRoute() {
        showLoading()
        presenter.loadRoute(routeId, routeLocalId)
    }

    // Does nothing by default. Subclasses override it to react to new start and end indices.
    open fun onSegmentChanged(start: Int, end: Int) {

    }

    fun showRoute(route: VygRoute?, model: TrackModel?, count: Int) {
        showContentKeepError()

        // A missing route or a count of zero or less shows a toast and leaves the screen.
        if (route == null || count <= 0) {
            ToastUtils.showToast("路线数据错误")
            goBack()
            return
        }

        // Progress maps straight to point indices, so 50 points give a range of 0..49.
        routeSeekBar.setMax(count - 1)
        routeSeekBar.setOnProgressListener(object : DoubleSeekBar.OnProgressListener {
            // While dragging, progress is only offered to the presenter through the try calls.
            // Releasing a bar calls the matching sync.
            override fun onLeftProgressChanged(progress: Int) {
                presenter.trySetStartPoint(progress)
            }

            override fun onRightProgressChanged(progress: Int) {
                presenter.trySetEndPoint(progress)
            }

            override fun onLeftReleased() {
                presenter.syncStartSeekBar()
            }

            override fun onRightReleased() {
                presenter.syncEndSeekBar()
            }
        })
        // Labels show only if a subclass has called setSelectable(true). The default is false.
        mapController?.gestureHandler!!
                .addOverlay(RouteOverlayOptions(route, model).setLabelVisible(getSelectable()))

        // Selects the whole route from index 0 to count - 1. Both bars are then synced to those
        // points.
        presenter.setStartPoint(0)
        presenter.setEndPoint(count - 1)
        presenter.syncStartSeekBar()
        presenter.syncEndSeekBar()
    }
}
