/*
 * Lets the user outline an area for offline map download by tapping points on the map, then undo,
 * clear or save that outline. Each map tap goes to OfflineAreaSelector, which holds the polygon.
 * Saving checks the polygon, writes its bounds and vertices into the config of the
 * OfflineController host inside a loading dialog, and then starts the download. A background task
 * loads places into OfflineMapOverlay, and the toolbar search either recenters the map or shows a
 * chosen place. initView must run before loadContent and any click, because it creates the
 * presenter and the overlay.
 */
package cn.callalin.android.voyager.lib.business.offline.list

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment
import cn.callalin.android.voyager.lib.business.comment.like.LikeListApi
import cn.callalin.android.voyager.lib.business.home.map.PoiMarkOverlay
import cn.callalin.android.voyager.lib.business.offline.OfflineController
import cn.callalin.android.voyager.lib.business.offline.config.OfflineAreaSelector
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.search.SearchLauncher
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.util.DisplayUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import kotlinx.android.synthetic.main.vyg__offline_map_select_fragment.*

class OfflineMapSelectFragment : MapBaseFragment(), View.OnClickListener {
    // Created in initView; because it is lateinit, any click or map tap handled before initView
    // would throw.
    private lateinit var presenter: OfflineAreaSelector
    private lateinit var iActivity: OfflineController
    private var placeListener: OfflineMapOverlay? = null //地点坐标点覆盖物

    private var homeController: PoiMarkOverlay? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_NOTHING stops the window from resizing when the keyboard opens, so the map layout
        // stays fixed.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Throws ClassCastException unless the host activity implements OfflineController.
        iActivity = activity as OfflineController
    }

    override fun getContentLayoutId(): Int = R.layout.vyg__offline_map_select_fragment

    override fun initView(mContentView: View?) {
        super.initView(mContentView)
        presenter = OfflineAreaSelector(context!!, mapView)
        placeListener = OfflineMapOverlay(mapController)

        initToolbar()

        rollbackLayout.setOnClickListener(this)
        resetLayout.setOnClickListener(this)
        downloadManagerTv.setOnClickListener(this)
        saveTv.setOnClickListener(this)

        showZoomButtons()
        showLocationButton(DisplayUtils.dpToPx(16f))

        // Every map tap appends one vertex to the polygon; rollbackLayout removes the last one and
        // resetLayout removes them all.
        mapController.addMapClickListener { presenter.addPoint(it) }
    }

    override fun loadContent() {
        mapController.gestureHandler.showPoints(false)
        // 关闭地理定位和定位圈
        mapController.gestureHandler.showLocation(false)

        // These map setup steps run 100 ms later through runIfAliveDelayed, not straight away in
        // loadContent.
        runIfAliveDelayed({
            downloadManagerTv.text = "下载管理"
            mapController.aMap.moveCamera(CameraUpdateFactory.zoomTo(14f))

            // 初始化覆盖物控制器
            mapController.initOverlayController()

            mapController.setOverlayState(false, true)
        }, 100L)

        // The request runs off the main thread, and its result is handed to the overlay through
        // runIfAlive; any exception is swallowed, so a failed request just leaves no places on the
        // map.
        CallalinConfig.executeTask {
            try {
                LikeListApi().listPlaces(1, 100).let {
                    runIfAlive { placeListener?.setPlaces(it) }
                }
            } catch (ignore: Exception) {
            }
        }
    }

    private fun initToolbar() {
        common_toolbar.titleView.text = "离线地图下载"
        common_toolbar.setLeftIconClickListener {
            // The isAdded check makes a tap that arrives after the fragment is detached do
            // nothing.
            activity?.takeIf { isAdded }?.finish()
        }
        common_toolbar.setRightIcon(R.drawable.vyg__map_icon_search) {
            SearchLauncher.launchSearch(activity!!, object : SearchLauncher.SearchCallback() {
                override fun onPoiSelected(poi: PoiAddress) {
                    // The search result is converted with toMapLatLng before the camera moves;
                    // only the center changes, and the zoom is kept.
                    aMap?.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(poi.lat, poi.lng).toMapLatLng()))
                }

                override fun onPlaceSelected(place: PlaceModel) {
                    placeListener?.showPlace(place)
                }
            })
        }
    }

    override fun onClick(v: View) {
        when (v) {
            rollbackLayout -> presenter.removeLastPoint()
            resetLayout -> presenter.clear()
            downloadManagerTv -> PageNavigator.openOfflineMapFragment()
            saveTv -> {
                // An invalid polygon makes Save do nothing, with no dialog and no message.
                if (presenter.isValidPolygon()) {
                    LoadingDialogManager(activity).show(object : LoadingDialogManager.Task {
                        override fun run() {
                            // Runs as the LoadingDialogManager task: the bounding box and the
                            // vertex list both come from the same presenter state.
                            iActivity.getConfig().setSelection(presenter.getBounds(), presenter.toVygLatLngs())
                            runIfAlive {
                                // The task can finish after the user has left, so attachment is
                                // checked again; the download starts only when the stored
                                // selection passes isWithinLimit.
                                if (!isDestroyedOrDetached() && iActivity.getConfig().isWithinLimit()) iActivity.start()
                            }
                        }
                    }, "")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        homeController?.hide()
        placeListener?.hide()

        super.onDestroy()
    }

    override fun getStatName(): String = "离线地图下载页"
}
