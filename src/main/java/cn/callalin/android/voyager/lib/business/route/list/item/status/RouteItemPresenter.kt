/*
 * Binds a downloadable route list item and handles its download, open and delete actions.
 * bindModel fills in the cover, title, creation date and the point and distance summary. It then
 * calls bindDownloadStatus, which maps the route's TaskStatus to a label and icon and attaches
 * RouteDownloadClickListener. That listener reads the status when tapped and either cancels the
 * route's task or queues a new RouteDownloadTask through TaskManager. A long press opens a
 * one-entry dialog whose RouteDeleteListener cancels an unfinished task, resets or deletes the
 * stored route, removes its media and posts a TimeEvent. The view model's routeInfo and
 * taskProgress are the state shared by binding and by all listeners.
 */
package cn.callalin.android.voyager.lib.business.route.list.item.status

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.business.route.list.item.download.RouteDownloadItem
import cn.callalin.android.voyager.lib.business.route.list.item.viewmodel.RouteListItemViewModel
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.dialog.ListDialog
import cn.callalin.android.voyager.lib.framework.event.TimeEvent
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.task.TaskIds
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.task.download.RouteDownloadTask
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus

class RouteItemPresenter(routeItemView: RouteDownloadItem) : BaseItemPresenter<RouteDownloadItem, RouteListItemViewModel>(routeItemView) {

    override fun bindModel(viewModel: RouteListItemViewModel) {
        super.bindModel(viewModel)
        val routeInfo = viewModel.routeInfo
        //封面
        RouteMediaHelper.loadImage(
                view.itemView.findViewById(R.id.coverIv),
                R.drawable.vyg__route_cover_default,
                routeInfo.cover, 6)
        // 标题
        view.itemView.findViewById<TextView>(R.id.nameTv).setText(routeInfo.title)
        //时间日期
        view.itemView.findViewById<TextView>(R.id.dateTv).setText(DateUtils.formatDate(routeInfo.createTime, "yyyy.MM.dd"))
        //点个数  ..|公里数...
        val distance = String.format("%.2f", routeInfo.distance / 1000f)
        // A stored pointCount of 0 falls back to the size of the loaded points list, so the count
        // still appears when points are present.
        var pointCount = routeInfo.pointCount
        if (pointCount == 0L && CollectionUtils.isNotEmpty(routeInfo.points)) {
            pointCount = routeInfo.points.size.toLong()
        }

        val descTv = view.itemView.findViewById<TextView>(R.id.descTv)
        // With no points, only the distance is shown, e.g. "3.50km" instead of "12个点 | 3.50km".
        if (pointCount > 0) {
            descTv.setText("${pointCount}个点 | ${distance}km")
        } else {
            descTv.setText("${distance}km")
        }
        //绑定下载状态
        bindDownloadStatus(viewModel)

        view.itemView.setOnClickListener(RouteOpenClickListener(routeInfo))

        // Returning true consumes the long press, so the item's click listener does not also open
        // the route.
        view.itemView.setOnLongClickListener({
            showDeleteDialog(viewModel)
            true
        })

        bindDownloadButton(viewModel)
    }

    /**
     * 绑定下载状态
     */
    fun bindDownloadStatus(viewModel: RouteListItemViewModel) {
        LogUtils.error("RouteDownloadItemPresenter", "bindDownloadStatus() status=${viewModel.routeInfo.downloadStatus}")
        var status = viewModel.routeInfo.downloadStatus
        when (status) {
            // A null status and any status not listed below both show the plain download prompt.
            null -> {
                view.itemView.findViewById<TextView>(R.id.downloadTv).setText("下载")
                view.itemView.findViewById<ImageView>(R.id.downloadIv).setImageResource(R.drawable.vyg__icon_download)
            }

            TaskStatus.Pausing -> {
                view.itemView.findViewById<ImageView>(R.id.downloadIv).setImageResource(R.drawable.vyg__icon_download_pause)
                view.itemView.findViewById<TextView>(R.id.downloadTv).setText("已暂停")
            }
            // Waiting and Running share one icon; until a progress value exists, the label reads
            // 0%.
            TaskStatus.Waiting, TaskStatus.Running -> {
                view.itemView.findViewById<ImageView>(R.id.downloadIv).setImageResource(R.drawable.vyg__icon_download)
                if (viewModel.taskProgress == null) {
                    view.itemView.findViewById<TextView>(R.id.downloadTv).setText("0%")
                } else {
                    view.itemView.findViewById<TextView>(R.id.downloadTv).setText(viewModel.taskProgress!!.percent)
                }
            }
            TaskStatus.Fail -> {
                view.itemView.findViewById<TextView>(R.id.downloadTv).setText("下载失败")
                view.itemView.findViewById<ImageView>(R.id.downloadIv).setImageResource(R.drawable.vyg__icon_download)
            }
            TaskStatus.Complete -> {
                view.itemView.findViewById<TextView>(R.id.downloadTv).setText("已下载")
                view.itemView.findViewById<ImageView>(R.id.downloadIv).setImageResource(R.drawable.vyg__icon_download_ok)
            }
            else -> {
                view.itemView.findViewById<TextView>(R.id.downloadTv).setText("下载")
                view.itemView.findViewById<ImageView>(R.id.downloadIv).setImageResource(R.drawable.vyg__icon_download)
            }
        }
        // Attaching the listener here ties it to the model being shown, even when this method is
        // called without bindModel.
        bindDownloadButton(viewModel)
    }


    private fun bindDownloadButton(model: RouteListItemViewModel) {
        val downloadLayout = view.itemView.findViewById<LinearLayout>(R.id.downloadLayout)
        downloadLayout.setOnClickListener(RouteDownloadClickListener(model))
    }

    /**
     * The listener holds the view model and reads downloadStatus when tapped, not when bound, so
     * it acts on the status current at that moment.
     */
    class RouteDownloadClickListener(private val viewModel: RouteListItemViewModel) : View.OnClickListener {
        override fun onClick(view: View) {
            LogUtils.error("RouteDownloadItemPresenter", "setDownloadOnclick() status=${viewModel.routeInfo.downloadStatus}")
            var status = viewModel.routeInfo.downloadStatus
            when (status) {
                // A waiting or running task is cancelled by the route's task id, and the stored
                // progress is cleared, so a later Waiting or Running bind starts from 0%.
                TaskStatus.Waiting, TaskStatus.Running -> {
                    ToastUtils.showToast("下载已暂停")
                    viewModel.taskProgress = null
                    TaskManager.getInstance().cancelRouteTask(TaskIds.routeId(viewModel.routeInfo))
                }
                // Paused, failed and default routes get a new task queued; Complete and every
                // other status, null included, do nothing.
                TaskStatus.Pausing, TaskStatus.Fail, TaskStatus.DEFAULT -> {
                    ToastUtils.showToast("下载中")
                    // This uses the same TaskIds.routeId key as cancelRouteTask, so resuming and pausing
                    // refer to one task.
                    val downloadTask = RouteDownloadTask(TaskIds.routeId(viewModel.routeInfo), null, viewModel.routeInfo, null)
                    TaskManager.getInstance().addTask(downloadTask)
                }
                else -> {
                }
            }
        }
    }


    class RouteOpenClickListener(private val route: VygRoute) : View.OnClickListener {
        override fun onClick(view: View) {
            Navigator.openRouteDetail(route.rid, route.localId)
        }

    }

    /**
     * Only a delete entry is offered; with no cancel button, the dialog is closed by back or by an
     * outside touch, both enabled below.
     */
    private fun showDeleteDialog(model: RouteListItemViewModel) {
        val items = ArrayList<ListDialog.ListItem>()
        items.add(ListDialog.ListItem("删除", RouteDeleteListener(model)))

        val options = ListDialog.DialogOptions()
        options.gravity = ListDialog.ListGravity.CENTER
        options.showCancel = false
        // The dialog is attached to whatever activity CallalinConfig reports as current.
        val dialog = ListDialog(CallalinConfig.getCurrentActivity(), options, items)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Works from the route stored in RouteDao under this rid; if no record is found, nothing is
     * cancelled, deleted or posted.
     */
    class RouteDeleteListener(private val viewModel: RouteListItemViewModel) : ListDialog.ItemClickListener {
        override fun onItemClick(position: Int) {
            val routeDao = RouteDao.getInstance()
            var history = routeDao.getRouteByRid(viewModel.routeInfo.rid)
            if (history != null) {
                val isTrace = history.isTrace
                // Any download not yet complete has its task cancelled before the route's media is
                // removed.
                if(history.downloadStatus != TaskStatus.Complete){
                    TaskManager.getInstance().cancelRouteTask(TaskIds.routeId(history))
                }
                // isTrace comes from the stored record: such routes keep their row with
                // downloadStatus reset to DEFAULT and lose only their media, while other routes
                // have the row deleted as well.
                if (isTrace) {
                    viewModel.routeInfo.downloadStatus = TaskStatus.DEFAULT
                    routeDao.updateDownloadStatus(viewModel.routeInfo)
                    RouteMediaHelper.deleteRouteMedia(viewModel.routeInfo)
                } else {
                    routeDao.deleteRoute(viewModel.routeInfo)
                    RouteMediaHelper.deleteRouteMedia(viewModel.routeInfo)
                }
                // Posted after either branch, so subscribers on the default EventBus learn which
                // rid changed.
                EventBus.getDefault().post(TimeEvent(viewModel.routeInfo.rid))
            }
        }
    }


}
