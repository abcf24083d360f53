package cn.callalin.android.voyager.lib.business.route.detail.fragment

import android.app.Activity
import android.content.Intent
import android.media.ExifInterface
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment
import cn.callalin.android.voyager.lib.business.home.controller.RouteTraceController
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlayOptions
import cn.callalin.android.voyager.lib.business.map.tile.TileUtils
import cn.callalin.android.voyager.lib.business.route.detail.HeaderKey
import cn.callalin.android.voyager.lib.business.route.detail.RouteDetailSaver
import cn.callalin.android.voyager.lib.business.route.detail.dialog.GpsMatchDialog
import cn.callalin.android.voyager.lib.business.route.detail.dialog.PhotoMatchDialog
import cn.callalin.android.voyager.lib.business.route.detail.dialog.RouteDetailDialog
import cn.callalin.android.voyager.lib.business.route.detail.dialog.RouteSyncDialog
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteApi
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RouteDetailHeaderHolder
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RouteHeaderViewModel
import cn.callalin.android.voyager.lib.business.route.detail.item.routepoint.RouteHeaderPresenter
import cn.callalin.android.voyager.lib.business.route.detail.permission.PermissionPopup
import cn.callalin.android.voyager.lib.business.route.list.download.DownloadDialog
import cn.callalin.android.voyager.lib.business.route.list.model.RouteRecord
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils
import cn.callalin.android.voyager.lib.business.trace.TraceEvent
import cn.callalin.android.voyager.lib.business.trace.TraceHelper
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.event.PointRemovedEvent
import cn.callalin.android.voyager.lib.framework.event.PointUpdatedEvent
import cn.callalin.android.voyager.lib.framework.event.RouteRemovedEvent
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygGpsModel
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.GeoHashUtil
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.tab.CustomTabLayout
import cn.callalin.android.voyager.lib.framework.task.TaskIds
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.PrefsUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus
import java.util.LinkedHashMap

/**
 * 线路详情页：地图上的轨迹、头部信息、打点与途经点两个页签，以及删除、分享、循迹、导航、下载、截取、补充打点等操作
 */
class RouteDetailFragment : MapBaseFragment() {

    companion object {
        private const val REQUEST_AUTO_MATCH = 101
        private const val REQUEST_ADD_POINT = 102
        private const val REQUEST_SHARE = 103

        @JvmStatic
        fun newInstance(routeId: Long, routeLocalId: Long, routeFrom: String, showMatchGuide: Boolean, showShareGuide: Boolean): RouteDetailFragment {
            val fragment = RouteDetailFragment()
            val bundle = android.os.Bundle()
            bundle.putLong("key.routeID", routeId)
            bundle.putLong("key.routeLocalId", routeLocalId)
            bundle.putString("key.routeFrom", routeFrom)
            bundle.putBoolean("key.showMatchGuide", showMatchGuide)
            bundle.putBoolean("key.showShareGuide", showShareGuide)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val routeId: Long by lazy { arguments?.getLong("key.routeID") ?: 0L }
    private val routeLocalId: Long by lazy { arguments?.getLong("key.routeLocalId") ?: 0L }

    /**
     * Null until the route is loaded; the child pages read it when they request their rows.
     */
    var currentRoute: VygRoute? = null
        private set

    internal val routeController = RouteController()
    private var headerPresenter: RouteHeaderPresenter? = null
    private var syncDialog: RouteSyncDialog? = null

    fun getRoute(): VygRoute? = currentRoute

    override fun getHeaderLayoutId(): Int = R.layout.vyg__common_custom_toolbar

    override fun getContentLayoutId(): Int = R.layout.vyg__route_detail_fragment

    override fun checkArguments(): Boolean = routeId > 0 || routeLocalId > 0

    override fun getStatName(): String = "路线详情页"

    override fun initView(rootView: View?) {
        super.initView(rootView)
        val toolbar = requireView().findViewById<CommonToolBar>(R.id.common_toolbar)
        toolbar.titleView.text = "路线详情"
        toolbar.setLeftIconClickListener(View.OnClickListener { activity?.onBackPressed() })
        requireView().findViewById<TextView>(R.id.shareTv).setOnClickListener { shareRoute() }
        requireView().findViewById<TextView>(R.id.traceTv).setOnClickListener { toggleTrace() }
        requireView().findViewById<TextView>(R.id.navTv).setOnClickListener { openNavigation() }
        requireView().findViewById<TextView>(R.id.downloadTv).setOnClickListener { openDownload() }
        requireView().findViewById<TextView>(R.id.offlineMapTv).setOnClickListener(ClickDispatchListener)
        requireView().findViewById<TextView>(R.id.clipTv).setOnClickListener { currentRoute?.let { PageNavigator.openRouteClip(it) } }
        requireView().findViewById<TextView>(R.id.adjustTv).setOnClickListener { currentRoute?.let { PageNavigator.openRouteAdjust(it) } }
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun loadContent() {
        showLoading()
        CallalinConfig.executeTask(Runnable {
            // The local copy comes first; a route only on the server is fetched with its sites.
            var route = RouteDao.getInstance().getRouteByIds(routeLocalId, routeId)
            if (route != null && route.localId > 0) {
                route.points = PointDao.getInstance().findByRid(route.localId)
            }
            if (route == null && routeId > 0) {
                try {
                    route = RouteApi().getRoute(routeId)
                } catch (e: Exception) {
                }
            }
            if (route != null && route.siteGroup == null && route.rid > 0) {
                try {
                    route.siteGroup = RouteApi().getSiteGroup(route.rid)
                } catch (e: Exception) {
                }
            }
            val trackModel = if (route == null) null else RouteUtils.loadTrack(route)
            runIfAlive(Runnable {
                if (route == null) {
                    showNetworkError()
                } else {
                    showRoute(route, trackModel)
                }
            })
        })
    }

    override fun onErrorRetry() {
        super.onErrorRetry()
        loadContent()
    }

    private fun showRoute(route: VygRoute, trackModel: cn.callalin.android.voyager.lib.business.record2.model.TrackModel?) {
        currentRoute = route
        showContent()
        getMapController().gestureHandler.addOverlay(RouteOverlayOptions(route, trackModel))

        val headerContainer = requireView().findViewById<FrameLayout>(R.id.routeHeaderFl)
        headerContainer.removeAllViews()
        val header = RouteDetailHeaderHolder(headerContainer)
        headerContainer.addView(header.view)
        headerPresenter = RouteHeaderPresenter(header).also { it.bind(RouteHeaderViewModel(route), 0) }

        val isOwner = route.rid <= 0 || AccountHelper.isCurrentUser(route.user?.uid)
        val toolbar = requireView().findViewById<CommonToolBar>(R.id.common_toolbar)
        if (isOwner) {
            toolbar.setRightButton("删除", RouteDialogClickListener(this))
        }
        val ownRecord = isOwner && route.type == VygRoute.TYPE_RECORD
        requireView().findViewById<TextView>(R.id.clipTv).visibility = if (ownRecord) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.adjustTv).visibility = if (ownRecord) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.traceTv).isSelected = route.isTrace

        setupPages(route)

        if (arguments?.getBoolean("key.showShareGuide") == true) {
            showShareGuide(route)
        } else if (arguments?.getBoolean("key.showMatchGuide") == true) {
            CallalinConfig.executeTask(Runnable {
                val groups = collectRoutePhotos(route)
                runIfAlive(Runnable {
                    if (groups.isNotEmpty()) {
                        GpsMatchDialog(context, groups.values.flatten(), { openAutoMatch(groups) }, {}).show()
                    }
                })
            })
        }
        // A guide belongs to the page's opening: the loads that follow a match, a point or an adjust show none.
        arguments?.putBoolean("key.showShareGuide", false)
        arguments?.putBoolean("key.showMatchGuide", false)
    }

    private fun setupPages(route: VygRoute) {
        val pointFragment = RoutePointFragment()
        pointFragment.pointCallback = { pointId, pointLocalId -> Navigator.openPointDetail(pointId, pointLocalId) }
        val pages = mutableListOf<Fragment>(pointFragment)
        val titles = mutableListOf("打点")
        if (route.siteGroup?.allSites?.isNotEmpty() == true) {
            pages.add(RouteSiteFragment())
            titles.add("途经点")
        }
        val viewPager = requireView().findViewById<ViewPager>(R.id.routeDetailVp)
        // Each load sets new pages: a page kept by tag would come back empty, as it loads once.
        viewPager.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = pages[position]
            override fun getCount(): Int = pages.size
            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
        requireView().findViewById<CustomTabLayout>(R.id.routeDetailTab).setupWithViewPager(viewPager)
    }

    /**
     * True while the route is still loading or is being uploaded; the caller then opens nothing.
     */
    fun checkRouteBusy(): Boolean {
        val route = currentRoute
        if (route == null || TaskManager.getInstance().containsTask(TaskIds.routeLocalId(route))) {
            ToastUtils.showToast("路线正在同步，请稍后再试")
            return true
        }
        return false
    }

    /**
     * Closes an open share guide on back; returns true when something was closed.
     */
    override fun clearItems(): Boolean {
        val dialog = syncDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            return true
        }
        return false
    }

    fun showAddPointDialog() {
        val route = currentRoute ?: return
        PhotoMatchDialog(context, object : PhotoMatchDialog.PhotoMatchListener {
            override fun onAutoMatch() {
                CallalinConfig.executeTask(Runnable {
                    val groups = collectRoutePhotos(route)
                    runIfAlive(Runnable {
                        if (groups.isEmpty()) {
                            ToastUtils.showToast("没有找到这段时间内带位置的照片")
                        } else {
                            openAutoMatch(groups)
                        }
                    })
                })
            }

            override fun onChoosePoint() {
                PageNavigator.openPointSelect(this@RouteDetailFragment, route, REQUEST_ADD_POINT)
            }
        }).show()
    }

    private fun openAutoMatch(groups: LinkedHashMap<HeaderKey, ArrayList<VygGpsModel>>) {
        PageNavigator.openAutoMatchPage(this, groups, REQUEST_AUTO_MATCH)
    }

    /**
     * Photos taken between the route's start and end that carry a GPS position, grouped by the
     * 6-character geohash of where they were taken, in order of time.
     */
    private fun collectRoutePhotos(route: VygRoute): LinkedHashMap<HeaderKey, ArrayList<VygGpsModel>> {
        val groups = LinkedHashMap<HeaderKey, ArrayList<VygGpsModel>>()
        val keys = HashMap<String, HeaderKey>()
        val start = route.startTime
        val end = if (route.endTime > 0) route.endTime else route.stopTime
        val cursor = CallalinConfig.getContext().contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN),
            MediaStore.Images.Media.DATE_TAKEN + " >= ? and " + MediaStore.Images.Media.DATE_TAKEN + " <= ?",
            arrayOf(start.toString(), end.toString()), MediaStore.Images.Media.DATE_TAKEN + " asc") ?: return groups
        cursor.use {
            while (it.moveToNext()) {
                val path = it.getString(0) ?: continue
                val latLng = FloatArray(2)
                val hasLatLng = try { ExifInterface(path).getLatLong(latLng) } catch (e: Exception) { false }
                if (!hasLatLng) continue
                val hash = GeoHashUtil.encode(latLng[0].toDouble(), latLng[1].toDouble(), 6)
                val key = keys.getOrPut(hash) { HeaderKey(VygLatLng(latLng[0].toDouble(), latLng[1].toDouble()).apply { time = it.getLong(1) / 1000 }) }
                groups.getOrPut(key) { ArrayList() }.add(VygGpsModel(path, key, it.getLong(1), true))
            }
        }
        return groups
    }

    private fun shareRoute() {
        val route = currentRoute ?: return
        if (checkRouteBusy()) return
        if (route.rid > 0 && !route.open && AccountHelper.isCurrentUser(route.user?.uid)) {
            // A private route has to be made public before it can be shared.
            val popup = PermissionPopup()
            popup.setListener(object : PermissionPopup.PermissionSetListener {
                override fun onCancel() {}

                override fun onConfirm(open: Boolean) {
                    if (!open) return
                    CallalinConfig.executeTask(Runnable {
                        val success = try { RouteApi().setRouteOpen(route.rid, true) } catch (e: Exception) { false }
                        runIfAlive(Runnable {
                            if (success) {
                                route.open = true
                                RouteDao.getInstance().updateOpenState(route.localId, true)
                                RouteCallbackLambda(route)
                            } else {
                                ShareFailureToastLambda()
                            }
                        })
                    })
                }
            })
            popup.show(null, null)
        } else {
            PageNavigator.shareRouteForResult(this, route, REQUEST_SHARE)
        }
    }

    private fun showShareGuide(route: VygRoute) {
        val dialog = RouteSyncDialog(context, route,
            { PageNavigator.shareRouteOutside(currentRoute ?: route) },
            { PageNavigator.shareRouteOutside(currentRoute ?: route) },
            {})
        syncDialog = dialog
        dialog.show()
    }

    /**
     * Uploads finish in the background; a running share guide continues with the uploaded route.
     * An adjust saves the route anew: the page then shows the stored route.
     */
    fun onEventMainThread(event: cn.callalin.android.voyager.lib.framework.event.RouteUpdatedEvent) {
        val route = currentRoute ?: return
        val updated = RouteDao.getInstance().getRouteByLocalId(route.localId) ?: return
        currentRoute = updated
        syncDialog?.updateRoute(updated)
        loadContent()
    }

    /**
     * A point deleted or edited on its detail page: the route is read again, so the points tab and
     * a later save of the points hold what is stored.
     */
    fun onEventMainThread(event: PointRemovedEvent) {
        loadContent()
    }

    fun onEventMainThread(event: PointUpdatedEvent) {
        loadContent()
    }

    private fun toggleTrace() {
        val route = currentRoute ?: return
        if (route.isTrace) {
            OpenTraceListLambda()
            return
        }
        TraceHelper.checkTraceLimit(requireContext(), { OpenTraceListLambda() }) {
            CallalinConfig.executeTask(Runnable {
                if (route.localId > 0) {
                    route.isTrace = true
                    route.traceTime = System.currentTimeMillis()
                    RouteDao.getInstance().updateRouteRecord(route)
                }
                runIfAlive(Runnable {
                    requireView().findViewById<TextView>(R.id.traceTv).isSelected = true
                    EventBus.getDefault().post(TraceEvent(true, route))
                    if (!RouteTraceController.isShowTrace()) {
                        CommonDialog(context, CommonDialog.Params("已设为循迹路线，去地图查看？", "取消", "去看看", MapTipDialogListener())).show()
                    } else {
                        ToastUtils.showToast("已设为循迹路线")
                    }
                })
            })
        }
    }

    private fun openNavigation() {
        val route = currentRoute ?: return
        if (PrefsUtils.getBoolean("key_nav_disclaimer_read", false)) {
            Navigator.openNavGuide(route)
            return
        }
        val dialogs = arrayOfNulls<RouteDetailDialog>(1)
        dialogs[0] = RouteDetailDialog(context) {
            PrefsUtils.putBoolean("key_nav_disclaimer_read", true)
            dialogs[0]?.dismiss()
            Navigator.openNavGuide(route)
        }
        dialogs[0]?.show()
    }

    private fun openDownload() {
        val route = currentRoute ?: return
        val context = context ?: return
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("没有网络，请检查网络")
            return
        }
        CallalinConfig.executeTask(Runnable {
            val points = RouteUtils.loadTrack(route)?.gpsPoints
            runIfAlive(Runnable {
                if (points == null || points.isEmpty()) {
                    ToastUtils.showToast("路线数据错误")
                } else {
                    DownloadDialog(context, RouteRecord(TaskIds.routeId(route), route, TileUtils.buildTileLevels(points))).show()
                }
            })
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val route = currentRoute
        val matched = data?.getSerializableExtra("key.matchImage") as? ArrayList<*>
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_AUTO_MATCH && route != null && matched != null) {
            // The matched photos become picture points of the route, saved and (once uploaded) sent again.
            val points = matched.filterIsInstance<VygPoint>().onEach { it.isCurrentDevice = true; it.localHighVersion = true; it.setUser() }
            route.points = route.points.orEmpty() + points
            route.pointCount = route.points.size.toLong()
            CallalinConfig.executeTask(Runnable {
                RouteDao.getInstance().updateRouteWithPoints(route)
                RouteDetailSaver().save(route)
                runIfAlive(Runnable { loadContent() })
            })
        } else if ((resultCode == Activity.RESULT_OK && requestCode == REQUEST_AUTO_MATCH) || requestCode == REQUEST_ADD_POINT) {
            // The add-point page saves its points itself and returns with no result.
            loadContent()
        }
    }

    /**
     * Runs what the operation dialog asks for on the loaded route.
     */
    internal inner class RouteController {
        /**
         * Deletes the route, on the server first when it was uploaded. With deletePoints false
         * the route's points stay as loose points.
         */
        fun handleRouteOperation(deletePoints: Boolean) {
            val route = currentRoute ?: return
            showLoadingDialog()
            CallalinConfig.executeTask(Runnable {
                var success = true
                if (route.rid > 0) {
                    success = try { RouteApi().deleteRoute(route.rid, deletePoints) } catch (e: Exception) { false }
                }
                if (success) {
                    if (route.localId <= 0) {
                        RouteDao.getInstance().deleteRouteByRid(route.rid)
                    } else if (deletePoints) {
                        RouteDao.getInstance().deleteRoute(route)
                    } else {
                        RouteDao.getInstance().detachRoute(route)
                    }
                }
                runIfAlive(Runnable {
                    dismissLoadingDialog()
                    if (success) {
                        EventBus.getDefault().post(RouteRemovedEvent(route))
                        ToastUtils.showToast("删除成功")
                        finishActivity()
                    } else {
                        ToastUtils.showToast("删除失败，再试一次吧～")
                    }
                })
            })
        }
    }
}
