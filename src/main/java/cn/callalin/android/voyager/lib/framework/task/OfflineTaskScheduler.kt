/*
 * Keeps stored route and offline-map downloads in step with the network. On Wi-Fi, a new thread
 * stops every task in TaskManager, rebuilds download tasks from RouteDao and OfflineMapDao, and
 * queues them. On a mobile network, all tasks are paused, and if any work is pending the user is
 * asked in a dialog whether to continue. The volatile resumeScheduled flag allows only one resume
 * thread at a time, and currentDialog stops a second prompt from stacking. enqueueOfflineMap
 * queues one new map using the same tile expansion.
 */
package cn.callalin.android.voyager.lib.framework.task

import android.app.Dialog
import android.content.DialogInterface
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.tile.TileKey
import cn.callalin.android.voyager.lib.business.map.tile.TileMath
import cn.callalin.android.voyager.lib.business.offline.model.OfflineMap
import cn.callalin.android.voyager.lib.framework.db.dao.OfflineMapDao
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.route.ForegroundTracker
import cn.callalin.android.voyager.lib.framework.task.download.DownloadTask
import cn.callalin.android.voyager.lib.framework.task.download.OfflineMapDownloadTask
import cn.callalin.android.voyager.lib.framework.task.download.RouteDownloadTask
import cn.callalin.android.voyager.lib.framework.task.core.AbstractTask
import cn.callalin.android.voyager.lib.framework.task.network.NetworkChangeManager

object OfflineTaskScheduler : NetworkChangeManager.NetworkChangeListener {

    /**
     * Set only by NetworkTipDialogRunnable and cleared by its dismiss and cancel listeners, so a
     * later check can show a fresh prompt.
     */
    private var currentDialog: Dialog? = null
    @Volatile
    private var resumeScheduled = false

    /** The network came back (NetworkChangeMonitor): Wi-Fi resumes, a mobile network asks. */
    override fun onNetStatusChanged(oldNetStatus: NetworkChangeManager.NetStatus, newNetStatus: NetworkChangeManager.NetStatus) {
        // Any other status, such as a lost connection, matches neither branch and leaves tasks as
        // they are.
        if (newNetStatus == NetworkChangeManager.NetStatus.WIFI) {
            onNetworkConnected()
        } else if (newNetStatus == NetworkChangeManager.NetStatus.MOBILE) {
            postTaskCheck()
        }
    }

    @JvmStatic
    fun onNetworkConnected() {
        // Wi-Fi is checked again here, so a call made while only a mobile network or none is up
        // starts nothing.
        if (NetworkUtils.isWifiConnected()) {
            startResumeThread()
        }
    }

    @Synchronized
    private fun startResumeThread() {
        // Check-and-set under the lock: a call arriving while a resume thread still runs is
        // dropped, not queued; the runnable clears the flag in its finally block.
        if (!resumeScheduled) {
            resumeScheduled = true
            Thread(ResumeTasksRunnable()).start()
        }
    }

    private class ResumeTasksRunnable : Runnable {
        override fun run() {
            // Every task is stopped before the list is rebuilt from the database, so work resumes
            // from the stored state.
            TaskManager.getInstance().stopAll()
            try {
                dispatchTasks()
            } catch (e: Exception) {
                // A failure while reading or queuing is only logged; the finally block still
                // clears the flag so the next Wi-Fi event can retry.
                LogUtils.error("DownloadResumeHelper", e.message)
            } finally {
                resumeScheduled = false
            }
        }
    }

    /**
     * Route tasks go ahead of offline-map tasks in one batch; each builder returns null when it
     * finds nothing, and TaskManager is not called when both are empty.
     */
    private fun dispatchTasks() {
        val tasks = ArrayList<AbstractTask>()
        val routeTasks = buildRouteTasks()
        val offlineMapTasks = buildOfflineMapTasks()
        if (routeTasks != null)
            tasks.addAll(routeTasks)
        if (offlineMapTasks != null)
            tasks.addAll(offlineMapTasks)
        if (!tasks.isEmpty()) {
            TaskManager.getInstance().addTasks(tasks)
        }
    }

    @JvmStatic
    fun enqueueOfflineMap(offlineMap: OfflineMap) {
        CallalinConfig.executeTask(Runnable {
            val topLeft = VygLatLng(offlineMap.topLeftLat, offlineMap.topLeftLng)
            val bottomRight = VygLatLng(offlineMap.bottomRightLat, offlineMap.bottomRightLng)
            val tileKeys = ArrayList<TileKey>()
            // Levels are inclusive at both ends: minLevel 3 and maxLevel 5 gather tiles for zoom
            // 3, 4 and 5 into one list; if minLevel exceeds maxLevel, the task gets no tiles.
            for (z in offlineMap.minLevel..offlineMap.maxLevel) {
                tileKeys.addAll(TileMath.tilesInBounds(topLeft, bottomRight, z, false))
            }
            val task = OfflineMapDownloadTask(offlineMap.downloadId, null, offlineMap, tileKeys)
            TaskManager.getInstance().addTask(task)
        })
    }

    private fun buildRouteTasks(): ArrayList<DownloadTask>? {
        // Null rather than an empty list means no work, which both dispatchTasks and the pending
        // check handle.
        val routes = RouteDao.getInstance().downloadingRoutes
        if (CollectionUtils.isEmpty(routes))
            return null
        val tasks = ArrayList<DownloadTask>()
        for (route in routes) {
            tasks.add(RouteDownloadTask(TaskIds.routeId(route), null, route, null))
        }
        return tasks
    }

    private fun buildOfflineMapTasks(): ArrayList<DownloadTask>? {
        val maps = OfflineMapDao.getInstance().findUnfinished()
        if (CollectionUtils.isEmpty(maps))
            return null
        val tasks = ArrayList<DownloadTask>()
        for (map in maps) {
            val topLeft = VygLatLng(map.topLeftLat, map.topLeftLng)
            val bottomRight = VygLatLng(map.bottomRightLat, map.bottomRightLng)
            val tileKeys = ArrayList<TileKey>()
            (map.minLevel..map.maxLevel).forEach { z ->
                tileKeys.addAll(TileMath.tilesInBounds(topLeft, bottomRight, z, false))
            }
            tasks.add(OfflineMapDownloadTask(map.downloadId, null, map, tileKeys))
        }
        return tasks
    }

    private object PendingTaskCheckRunnable : Runnable {
        override fun run() {
            // Everything is paused before asking, so no download continues over the mobile network
            // while the prompt is pending or if it is never shown.
            TaskManager.getInstance().pauseAll()
            // Full task lists, tiles included, are built only to test whether stored work remains;
            // a busy TaskManager also triggers the prompt.
            if (CollectionUtils.isNotEmpty(buildRouteTasks()) || CollectionUtils.isNotEmpty(buildOfflineMapTasks())
                    || TaskManager.getInstance().isBusy()) {
                ToastUtils.post(NetworkTipDialogRunnable)
            }
        }

        private object NetworkTipDialogRunnable : Runnable {
            private class ResumeDownloadCallback : CommonDialog.ButtonListener() {
                override fun onRightClick() {
                    // Continuing goes straight to the resume thread without onNetworkConnected's
                    // Wi-Fi check, so downloads restart over the mobile network.
                    startResumeThread()
                }
            }

            private object DismissDialogListener : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    currentDialog = null
                }
            }

            private object CancelDialogListener : DialogInterface.OnCancelListener {
                override fun onCancel(dialog: DialogInterface?) {
                    currentDialog = null
                }
            }

            override fun run() {
                if (currentDialog != null && currentDialog!!.isShowing) {
                    return
                }

                val topActivity = CallalinConfig.getCurrentActivity()
                // With the app in the background or no live activity, no prompt appears and tasks
                // stay paused until the next status change.
                if (ForegroundTracker.getInstance().isInForeground
                        && topActivity != null && !topActivity.isDestroyed) {
                    // Cancel 保持等待下次Wifi状态再下载，Submit 开启下载。
                    currentDialog = CommonDialog(topActivity, CommonDialog.Params(
                            topActivity.getString(R.string.vyg__mobile_network_download_tip),
                            "取消", "继续",
                            ResumeDownloadCallback()))

                    // Touching outside does not close the prompt; dismiss and cancel both reset
                    // currentDialog.
                    currentDialog?.setCanceledOnTouchOutside(false)
                    currentDialog?.setOnDismissListener(DismissDialogListener)
                    currentDialog?.setOnCancelListener(CancelDialogListener)
                    currentDialog?.show()
                }
            }
        }
    }

    @JvmStatic
    fun postTaskCheck() {
        CallalinConfig.executeTask(PendingTaskCheckRunnable)
    }
}
