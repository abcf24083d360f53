/*
 * Lets the user combine several recorded routes into one new route. The routes come from the
 * fragment arguments and are sorted by creation time. They are then shown on the map through the
 * MergeRouteMap presenter and in a horizontal list. Dragging, reversing, deleting or adding routes
 * changes selectRoutes and tells the presenter. Confirming opens a save dialog. Its result starts
 * a background task that writes the merged track file and adds up the statistics of the selected
 * routes. A cover is then drawn on the map view, and only after the cover succeeds is the route
 * inserted into the database and its detail page opened.
 */
package cn.callalin.android.voyager.lib.business.route.detail.merge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment
import cn.callalin.android.voyager.lib.business.map.controller.TextureMapController
import cn.callalin.android.voyager.lib.business.point.PointUtils
import cn.callalin.android.voyager.lib.business.route.detail.adapter.ItemViewHolder
import cn.callalin.android.voyager.lib.business.route.detail.adapter.RouteTrackAdapter
import cn.callalin.android.voyager.lib.business.route.save.RouteSaveFragment
import cn.callalin.android.voyager.lib.business.route.save.RouteSaveInParam
import cn.callalin.android.voyager.lib.business.route.track.TraceFileWriter
import cn.callalin.android.voyager.lib.business.trace.paser.cover.CoverMaker
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.event.RouteEvent2
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.model.VygRouteExtraInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.saveTrackFile
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus
import java.util.Collections

/**
 * A map-based page. Its presenter and selectRoutes must both be ready before the list, the touch
 * callback or the merge code run.
 */
class RouteMergeFragment :  MapBaseFragment() {

    /**
     * Created in initView, so it is null before then. That is why every later call goes through ?.
     */
    private var presenter: MergeRouteMap? = null

    /**
     * Read once from the "key.selectRoutes" argument. It is null when the argument is missing or
     * is not an ArrayList. The later !! uses depend on checkArguments having rejected that case.
     */
    private val selectRoutes: ArrayList<VygRoute>? by lazy {
        arguments?.getSerializable("key.selectRoutes") as? ArrayList<VygRoute>
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__route_merge_fragment
    }

    override fun checkArguments(): Boolean {
        // False for a null or an empty selection.
        return CollectionUtils.isNotEmpty(selectRoutes)
    }

    override fun initView(view: View?) {
        super.initView(view)
        val routes = this.selectRoutes!!

        // Puts the oldest route first, so the starting order is creation order. A single route
        // needs no sort.
        if (routes.size > 1) {
            routes.sortWith(CreateTimeComparator())
        }

        val mapController = getMapController()
        presenter = MergeRouteMap(mapController, routes)

        this.view!!.findViewById<CommonToolBar>(R.id.common_toolbar).setTitle("路线合并")
        // The back icon does not leave at once. It goes through clearItems, which asks for
        // confirmation.
        this.view!!.findViewById<CommonToolBar>(R.id.common_toolbar).setLeftIconClickListener {
            clearItems()
        }
        // editTv shows the edit panel, and cancelIv below hides it again.
        this.view!!.findViewById<TextView>(R.id.editTv).setOnClickListener {
            this.view!!.findViewById<ConstraintLayout>(R.id.editCl).visibility = View.VISIBLE
        }
        this.view!!.findViewById<ImageView>(R.id.cancelIv).setOnClickListener {
            this.view!!.findViewById<ConstraintLayout>(R.id.editCl).visibility = View.GONE
        }
        // confirmTv and mergeTv both start the same merge flow.
        this.view!!.findViewById<TextView>(R.id.confirmTv).setOnClickListener {
            confirmMerge()
        }
        this.view!!.findViewById<TextView>(R.id.mergeTv).setOnClickListener {
            confirmMerge()
        }

        setupTrackList()
    }

    private fun setupTrackList() {
        view!!.findViewById<RecyclerView>(R.id.trackRv).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The three callbacks handle reversing a route, removing a route and opening the page that
        // adds more routes. Removal changes selectRoutes first and the presenter second.
        view!!.findViewById<RecyclerView>(R.id.trackRv).adapter = RouteTrackAdapter(
                selectRoutes!!,
                {
                    presenter?.reverseRoute(it)
                },
                {
                    // 删除
                    selectRoutes!!.remove(it)
                    presenter?.removeRoute(it)
                },
                {
                    openDownloadPage()
                }
        )

        // Long-press dragging uses touchCallback. As a property initializer, it already exists
        // when initView runs.
        ItemTouchHelper(touchCallback).attachToRecyclerView(view!!.findViewById<RecyclerView>(R.id.trackRv))

    }

    /**
     * Lets list entries be reordered by dragging. Each move is mirrored into selectRoutes and the
     * map markers.
     */
    private val touchCallback = object : ItemTouchHelper.Callback() {

        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // ItemViewHolder entries get zero drag flags and cannot be dragged. Every other holder
            // can be dragged left or right. No holder gets swipe flags.
            return if (viewHolder is ItemViewHolder) {
                makeMovementFlags(ItemTouchHelper.ACTION_STATE_IDLE, 0)
            } else {
                makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
            }
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // An ItemViewHolder cannot be a drop target. Any other target swaps the two adapter
            // positions in selectRoutes, so the merge order follows the on-screen order.
            return if (target is ItemViewHolder) {
                false
            } else {
                recyclerView.adapter?.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                Collections.swap(selectRoutes, viewHolder.adapterPosition, target.adapterPosition)
                presenter?.updateMarkerPositions()
                true
            }
        }

        // Empty because swipe is never enabled in getMovementFlags.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return true
        }
    }


    /**
     * The presenter is refreshed off the main thread. The content is shown only if the fragment is
     * still alive when the task ends.
     */
    override fun loadContent() {
        showZoomButtons()
        showLoading()

        CallalinConfig.executeTask {
            presenter?.refresh()
            runIfAlive { showContentKeepError() }
        }
    }

    /**
     * Returns true whether or not the user confirms. The activity is finished only from the
     * dialog's right button.
     */
    override fun clearItems(): Boolean {
        CommonDialog(context, CommonDialog.Params("是否放弃当前合并？", "取消", "确认", object: CommonDialog.ButtonListener() {
            override fun onRightClick() {
                finishActivity()
            }
        })).show()
        return true
    }

    /**
     * Passes the current selection under "show_download_route" to MergeRouteFragment. Request code
     * 1000 is used, and MergeResultCallback handles the result.
     */
    private fun openDownloadPage() {
        val bundle = Bundle()
        bundle.putSerializable("show_download_route", selectRoutes)
        val param = FragmentContainerActivity.PageParam().fragmentClass(MergeRouteFragment::class.java.name).extras(bundle)
        val intent = FragmentContainerActivity.createIntent(context, param)
        ActivityResultHelper.from(activity).startActivityForResult(intent, 1000, MergeResultCallback(this))
    }

    /**
     * At least two routes must be selected for a merge.
     */
    private fun confirmMerge() {
        if (selectRoutes!!.size < 2) {
            ToastUtils.showToast("请选择要合并的路线")
            return
        }

        // Asks the save page to fill in a default name that starts with the given prefix.
        val inParam = RouteSaveInParam().apply {
            autoFillDefaultName = true
            autoFillPrefix = "合并"
        }

        // Start and end coordinates come from the presenter. When either one is null, the matching
        // fields in inParam stay unset.
        val start = presenter?.getStartPosition()
        val end = presenter?.getEndPosition()
        if (start != null) {
            inParam.startLat = start.latitude
            inParam.startLng = start.longitude
        }
        if (end != null) {
            inParam.endLat = end.latitude
            inParam.endLng = end.longitude
        }

        CommonDialog(context, CommonDialog.Params("是否确认合并路线？", "取消", "确认", object: CommonDialog.ButtonListener() {
            override fun onRightClick() {
                RouteSaveFragment.showSaveDialog(null, null, inParam, object: ActivityResultCallback {
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                        // Only an OK result with code 1000 proceeds. The name is read with !! on
                        // data. "Open" defaults to true when it is missing.
                        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
                            val routeName = data!!.getStringExtra("key.out.route.save.name")
                            val isOpen = data.getBooleanExtra("key.out.route.save.open", true)
                            val extraInfo = data.getSerializableExtra("key.out.route.extra") as? VygRouteExtraInfo

                            showLoadingDialogWithText("正在合并路线")

                            buildAndSaveMergedRoute(routeName, isOpen, extraInfo)
                        }
                    }
                }) {}
            }
        })).show()
    }



    /**
     * Builds the merged VygRoute on a background task. Statistics come from selectRoutes in their
     * current order, and the geometry comes from the presenter's merged track model.
     */
    private fun buildAndSaveMergedRoute(name: String, open: Boolean, extraInfo: VygRouteExtraInfo?) {

        CallalinConfig.executeTask {
            val newRoute = VygRoute()
            newRoute.title = name
            newRoute.open = open
            newRoute.extraInfo = extraInfo
            // The merged route takes its type from whichever route is first in the list.
            newRoute.type = selectRoutes!!.first().type
            newRoute.sourceType = VygRoute.SOURCE_TYPE_MERGE

            // Without a track model, nothing is saved and the user only sees a failure toast.
            val mergeTrackModel = presenter?.getTrackModel()
            if (mergeTrackModel != null) {
                val writer = TraceFileWriter()
                writer.saveTrackFile(mergeTrackModel.toTrackFileModel())
                val traceFile = writer.traceFile
                newRoute.routeTrace = traceFile.absolutePath
                newRoute.routeVersion = VygRoute.ROUTE_VERSION_1
                var distance = 0.0
                var moveTime = 0L
                var duration = 0L
                var recordTime = 0L
                var pauseCount = 0
                // Starts at the current time and is lowered by every route whose startTime is
                // positive. For start times of 5000 and 0, the result is 5000. If no route has a
                // positive start time, the result stays at the current time.
                var startTime = System.currentTimeMillis()
                var endTime = 0L
                val points = ArrayList<VygPoint>()
                var hasFixMoveTime = false
                selectRoutes?.forEach { route ->
                    distance += route.distance
                    moveTime += route.moveTime
                    duration += route.duration
                    recordTime += route.recordTime
                    pauseCount += route.pauseCount

                    startTime = if (route.startTime > 0) Math.min(startTime, route.startTime) else startTime
                    // Keeps the latest end time. It stays 0 when every route's end time is 0.
                    endTime = Math.max(endTime, route.endTime)

                    points.addAll(route.points)
                    // Set once any route has zero moveTime. avgSpeed is then left unset instead of
                    // being computed from the summed times.
                    if (!hasFixMoveTime && route.moveTime == 0L) {
                        hasFixMoveTime = true
                    }
                }

                // Begins at the Int extremes, so the first GPS altitude replaces both.
                var maxAlt: Double = Int.MIN_VALUE.toDouble()
                var minAlt: Double = Int.MAX_VALUE.toDouble()
                mergeTrackModel.gpsPoints.forEach {
                    maxAlt = Math.max(maxAlt, it.alt)
                    minAlt = Math.min(minAlt, it.alt)
                }
                val gpsPoints = mergeTrackModel.gpsPoints
                newRoute.gpsCount = gpsPoints.size.toLong()
                // The endpoints come from the first and last merged GPS points. first() and last()
                // throw if that list is empty.
                newRoute.startLat = gpsPoints.first().lat
                newRoute.startLng = gpsPoints.first().lng
                newRoute.endLat = gpsPoints.last().lat
                newRoute.endLng = gpsPoints.last().lng
                newRoute.distance = distance.toLong()
                newRoute.moveTime = moveTime
                newRoute.duration = duration
                newRoute.recordTime = recordTime
                newRoute.pauseCount = pauseCount
                newRoute.maxAlt = maxAlt
                newRoute.minAlt = minAlt
                newRoute.startTime = startTime
                newRoute.endTime = endTime
                newRoute.isCurrentDevice = true
                newRoute.createTime = System.currentTimeMillis()

                // For example, a distance of 7200 and a moveTime of 3600 give 7200 / 3600 × 3.6 =
                // 7.2.
                if (!hasFixMoveTime) newRoute.avgSpeed = newRoute.distance.toFloat() / newRoute.moveTime.toFloat() * 3.6f

                points.forEach { point ->
                    PointUtils.cacheMedia(point)

                    // Clears pid and localId and marks each point as belonging to the current
                    // device and user.
                    point.pid = 0
                    point.localId = 0
                    point.isCurrentDevice = true
                    point.user = AccountHelper.getUserInfo()
                }

                newRoute.points = points
                newRoute.pointCount = points.size.toLong()

                val list: MutableList<VygRoute> = ArrayList<VygRoute>()
                list.add(newRoute)

                // The cover is generated only if the fragment is still alive, because it needs the
                // fragment's map view.
                runIfAlive {
                    CoverMaker().generateAll(TextureMapController(view!!.findViewById<FrameLayout>(R.id.map_view_root)).getMapView(), list, object: CoverMaker.CoverCallback {
                        override fun onSuccess() {
                            dismissLoadingDialog()
                            // The database insert happens only after the cover succeeds. A localId
                            // of 0 or less counts as failure, and in that case the page stays
                            // open.
                            val localId = RouteDao.getInstance().insertRoute(newRoute)
                            if (localId > 0) {
                                ToastUtils.showToast("保存成功~")

                                EventBus.getDefault().post(RouteEvent2(newRoute))
                            } else {
                                ToastUtils.showToast("保存失败~")
                                return
                            }

                            // Reports OK to the caller, closes this page and then opens the new
                            // route's detail.
                            activity?.setResult(Activity.RESULT_OK, Intent())
                            finishActivity()

                            Navigator.openRouteDetail(newRoute.rid, newRoute.localId)
                        }

                        override fun onFailure() {
                            dismissLoadingDialog()

                            ToastUtils.showToast("保存失败~")
                        }
                    })
                }
            } else {
                ToastUtils.showToast("合并轨迹文件失败")

                dismissLoadingDialog()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Casts both items to VygRoute, so it works only on route lists. It orders them by ascending
     * createTime.
     */
    private class CreateTimeComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val c1 = (o1 as VygRoute).createTime
            val c2 = (o2 as VygRoute).createTime
            return compareValues(c1, c2)
        }
    }

    /**
     * Holds the fragment so it can append the routes returned from the add page.
     */
    private class MergeResultCallback(private val fragment: RouteMergeFragment) : ActivityResultCallback {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
                // Reads the routes with !! on data. If the extra is not an ArrayList, the cast
                // gives null and nothing is changed.
                val returnRoutes = data!!.getSerializableExtra("key.returnRoutes") as? ArrayList<VygRoute>
                if (returnRoutes != null) {
                    // Appends to the selection, tells the adapter how many rows were added and
                    // passes the new routes to the presenter off the main thread. The loading
                    // dialog is dismissed only if the fragment is still alive.
                    fragment.selectRoutes!!.addAll(returnRoutes)

                    fragment.view!!.findViewById<RecyclerView>(R.id.trackRv).adapter?.let { adapter ->
                        (adapter as? RouteTrackAdapter)?.insertRoutes(returnRoutes.size)
                    }
                    fragment.showLoadingDialog()

                    CallalinConfig.executeTask {
                        fragment.presenter?.appendRoutes(returnRoutes)

                        fragment.runIfAlive { fragment.dismissLoadingDialog() }
                    }
                }
            }
        }
    }
}
