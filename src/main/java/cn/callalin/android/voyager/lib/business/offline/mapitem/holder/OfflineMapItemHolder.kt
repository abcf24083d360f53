/*
 * Binds one offline map entry in a list to its row view and lets the user drive that map's
 * download and management from the row. bind fills the static texts, then calls
 * updateDownloadState, which picks which widgets show from the map's TaskStatus and calls
 * updateProgress for in-progress states. A row tap flips the shared OfflineMap between Running and
 * Pausing, cancelling or re-enqueueing its task before redrawing. The more icon opens a
 * three-entry menu whose listeners preview, rename (saved through OfflineMapDao) or delete the
 * entry, with delete also stopping any unfinished task and posting a SpanEvent.
 */
package cn.callalin.android.voyager.lib.business.offline.mapitem.holder

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.offline.model.OfflineMap
import cn.callalin.android.voyager.lib.business.route.list.item.download.OfflineMapListItem
import cn.callalin.android.voyager.lib.business.route.list.item.viewmodel.OfflineMapItemViewModel
import cn.callalin.android.voyager.lib.framework.db.dao.OfflineMapDao
import cn.callalin.android.voyager.lib.framework.dialog.InputPopup
import cn.callalin.android.voyager.lib.framework.event.SpanEvent
import cn.callalin.android.voyager.lib.framework.popup.MenuItem
import cn.callalin.android.voyager.lib.framework.popup.PopupMenuHelper
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.task.OfflineTaskScheduler
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus
import cn.callalin.android.voyager.lib.framework.widget.ProgressView
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus
import java.io.Serializable
import java.util.ArrayList

/**
 * The holder changes the OfflineMap object held by the view model in place, so status and name
 * edits made here are seen by anything else holding the same object.
 */
class OfflineMapItemHolder(ui: OfflineMapListItem) : BaseItemPresenter<OfflineMapListItem, OfflineMapItemViewModel>(ui) {

    override fun bind(viewModel: OfflineMapItemViewModel, position: Int) {
        super.bind(viewModel, position)
        val map = viewModel.offlineMap
        view.itemView.findViewById<TextView>(R.id.nameTv).text = map.name
        // The format resource receives minLevel and maxLevel as its two arguments, in that order.
        view.itemView.findViewById<TextView>(R.id.levelTv).text = String.format(view.itemView.context.getString(R.string.vyg__map_level_scope),
                map.minLevel,
                map.maxLevel
        )
        // A new listener replaces the old one on every bind, so the menu always acts on the view
        // model most recently bound to this row.
        view.itemView.findViewById<ImageView>(R.id.moreIv).setOnClickListener({
            showMoreMenu(viewModel)
        })
        updateDownloadState(map)

        // 点击条目切换下载/暂停
        view.itemView.setOnClickListener {
            when (map.downloadStatus) {
                TaskStatus.Running -> {
                    // The status is set before the task is cancelled and the row is redrawn, so
                    // the redraw already shows the paused look.
                    map.downloadStatus = TaskStatus.Pausing
                    TaskManager.getInstance().cancelOfflineTask(map.downloadId)
                    updateDownloadState(map)
                }
                TaskStatus.Pausing -> {
                    map.downloadStatus = TaskStatus.Running
                    OfflineTaskScheduler.enqueueOfflineMap(map)
                    updateDownloadState(map)
                }
                else -> {
                }
            }

        }
    }

    /**
     * Picks the row's look from the status alone. Waiting and Running share one look, and every
     * status not listed, Fail included, falls into the final failure branch.
     */
    private fun updateDownloadState(map: OfflineMap) {
        when (map.downloadStatus) {
            TaskStatus.Waiting, TaskStatus.Running -> {
                view.itemView.findViewById<TextView>(R.id.sizeTv).visibility = View.GONE
                view.itemView.findViewById<TextView>(R.id.speedTv).text = ""
                view.itemView.findViewById<FrameLayout>(R.id.downloadLayout).visibility = View.VISIBLE
                view.itemView.findViewById<ProgressView>(R.id.progressView).setProgressStatus(ProgressView.ProgressStatus.PROGRESS)
                updateProgress(map)
            }
            TaskStatus.Pausing -> {
                view.itemView.findViewById<TextView>(R.id.sizeTv).visibility = View.GONE
                view.itemView.findViewById<TextView>(R.id.speedTv).text = "暂停中"
                view.itemView.findViewById<FrameLayout>(R.id.downloadLayout).visibility = View.VISIBLE
                view.itemView.findViewById<ProgressView>(R.id.progressView).setProgressStatus(ProgressView.ProgressStatus.PAUSING)
                updateProgress(map)
            }
            TaskStatus.Complete -> {
                view.itemView.findViewById<TextView>(R.id.sizeTv).visibility = View.VISIBLE
                // Size is divided by 1024 and shown with one decimal plus an MB suffix, e.g. size
                // 1536 gives 1.5 before formatting.
                view.itemView.findViewById<TextView>(R.id.sizeTv).text = FormatUtils.formatOneDecimal(1.0 * map.size / 1024) + "MB"
                view.itemView.findViewById<FrameLayout>(R.id.downloadLayout).visibility = View.GONE
            }
            else -> {
                view.itemView.findViewById<TextView>(R.id.sizeTv).visibility = View.VISIBLE
                view.itemView.findViewById<TextView>(R.id.sizeTv).text = "下载失败"
                view.itemView.findViewById<FrameLayout>(R.id.downloadLayout).visibility = View.GONE
            }
        }
    }

    /**
     * 更新进度信息
     */
    fun updateProgress(offlineMap: OfflineMap) {
        if (offlineMap.size > 0) {
            val currentProgress = FormatUtils.formatOneDecimal(1.0 * offlineMap.progress / 1024) + "MB"
            val totalSize = FormatUtils.formatOneDecimal(1.0 * offlineMap.size / 1024) + "MB"
            view.itemView.findViewById<TextView>(R.id.progressTv).text = currentProgress + "/" + totalSize
            // The bar gets a fraction from 0 to 1 when progress does not exceed size, e.g.
            // progress 512 of size 2048 gives 0.25.
            view.itemView.findViewById<ProgressView>(R.id.progressView).setProgress(1.0 * offlineMap.progress / offlineMap.size)
        }
    }

    /**
     * Builds the menu in a fixed order of preview, rename and delete, anchored to the more icon
     * that opened it.
     */
    private fun showMoreMenu(model: OfflineMapItemViewModel) {
        val anchorView = view.itemView.findViewById<ImageView>(R.id.moreIv)
        val menuItems = ArrayList<MenuItem>()
        val preview = MenuItem("预览", PreviewClickListener(model))
        val rename = MenuItem("重命名", RenameClickListener(model))
        val delete = MenuItem("删除", DeleteClickListener(model))
        menuItems.add(preview)
        menuItems.add(rename)
        menuItems.add(delete)
        PopupMenuHelper.showMenu(anchorView, menuItems)
    }

    /**
     * A nested class without holder access, since it needs only the view model.
     */
    private class PreviewClickListener(val model: OfflineMapItemViewModel) : View.OnClickListener {

        override fun onClick(v: View?) {
            // The cast throws at runtime if the OfflineMap instance is not Serializable.
            PageNavigator.openMapDisplay(model.offlineMap as Serializable)
        }
    }

    /**
     * Declared inner because it must reach the holder's view to refresh the name text after a
     * rename.
     */
    private inner class RenameClickListener(private val model: OfflineMapItemViewModel) : View.OnClickListener {

        override fun onClick(v: View?) {
            val rename = InputPopup()
            rename.setHint("给离线地图取个名字吧…")
            rename.setYesText("确定")
            rename.setNoText("取消")
            // The input is limited to 15 characters.
            rename.setMaxLength(15)
            rename.setCallback(object : InputPopup.InputCallback {
                override fun onSubmit(content: String, flag: Boolean) {
                    // An empty name is rejected with a toast, and neither the model nor the
                    // database is touched.
                    if (StringUtils.isEmpty(content)) {
                        ToastUtils.showToast("名字不能为空")
                    } else {
                        // The model, the visible text and the stored row are updated in that
                        // order. The DAO receives the whole OfflineMap and uses its new name.
                        model.offlineMap.name = content
                        view.itemView.findViewById<TextView>(R.id.nameTv).text = content
                        OfflineMapDao.getInstance().updateName(model.offlineMap)
                    }
                }

                override fun onCancel() {}
                override fun onDiscard() {
                    ToastUtils.showToast("取消下载")
                }

                override fun onClose() {}
            })
            rename.show()
        }
    }

    private class DeleteClickListener(val model: OfflineMapItemViewModel) : View.OnClickListener {
        override fun onClick(v: View?) {
            // An unfinished download, meaning any status other than Complete or Fail, is marked
            // Pausing and its task cancelled first, so it is stopped before its record is removed.
            if (model.offlineMap.downloadStatus != TaskStatus.Complete &&
                    model.offlineMap.downloadStatus != TaskStatus.Fail) {
                model.offlineMap.downloadStatus = TaskStatus.Pausing
                TaskManager.getInstance().cancelOfflineTask(model.offlineMap.downloadId)
            }

            // The record is deleted by localId, and the same id is then posted on the default
            // EventBus so subscribers can learn which entry was removed.
            OfflineMapDao.getInstance().deleteById(model.offlineMap.localId)
            EventBus.getDefault().post(SpanEvent(model.offlineMap.localId))
        }
    }
}
