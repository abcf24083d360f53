/*
 * Uploads locally stored points, location fixes and routes to the server by queueing upload tasks
 * on TaskManager, as long as the user is logged in. register has to be called first. It subscribes
 * to EventBus for route updates, listens for the login broadcast and starts a full sync. A full
 * sync runs SyncAllTask through the task executor. Each route update schedules a single-route
 * upload after a two-second delay, which EventSyncTask.stop can cancel. Every upload re-checks its
 * own conditions: points and fixes need a login and a network, and routes also need auto backup on
 * and, when WiFi-only is set, a WiFi connection.
 */
package cn.callalin.android.voyager.lib.business.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.event.RouteUpdatedEvent
import cn.callalin.android.voyager.lib.framework.model.VygLoc
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.task.TaskIds
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.task.upload.LocUploadTask
import cn.callalin.android.voyager.lib.framework.task.upload.PointUploadTask
import cn.callalin.android.voyager.lib.framework.task.upload.RouteUploadTask
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.db.dao.VygLocDao
import cn.callalin.android.voyager.lib.util.PrefsUtils

import de.greenrobot.event.EventBus

object SyncManager {

    /**
     * A delayed upload of one RouteUpdatedEvent's route; each instance adds itself to pending when
     * built, so stop can reach tasks that are still waiting.
     */
    class EventSyncTask(private val event: RouteUpdatedEvent) : Runnable {
        private var cancelled = false

        init {
            pending.add(this)
        }

        override fun run() {
            // Removing itself first keeps pending limited to tasks that have not run yet; a
            // cancelled task is already out of the list and just skips the upload.
            pending.remove(this)
            if (!cancelled) {
                pushRoute(SyncManager, event.route)
            }
        }

        companion object {
            private val pending = mutableListOf<EventSyncTask>()

            /**
             * Cancels the uploads still waiting out their delay.
             */
            fun stop() {
                pending.forEach { it.cancelled = true }
                pending.clear()
            }
        }
    }

    /**
     * The name Java callers reach the object by.
     */
    @JvmField
    val instance: SyncManager = this

    /**
     * Starts a full sync whenever the login broadcast arrives, since every upload path requires a
     * logged-in user.
     */
    private val autoSyncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("cn.callalin.android.account.ACTION_LOGINED" == intent.action) {
                syncAll()
            }
        }
    }

    private object SyncAllTask : Runnable {
        override fun run() {
            // Without a login nothing is uploaded; past this point each upload method still checks
            // its own conditions item by item.
            if (!checkSyncReady(SyncManager)) {
                return
            }
            //同步点
            val pointList = PointDao.getInstance().findUnsynced()
            if (pointList != null) {
                for (item in pointList) {
                    pushPoint(SyncManager, item)
                }
            }
            //同步定位点
            val locList = VygLocDao.listUnsynced()
            for (item in locList) {
                pushLoc(SyncManager, item)
            }
            //同步路线
            if (checkRouteSyncAllowed(SyncManager)) {
                //准备同步的线路列表
                val routeList = ArrayList<VygRoute>()
                //获取没有同步过的路线
                val localOnlyRoutes = RouteDao.getInstance().localOnlyRoutes
                // Local-only routes and routes with a newer version are merged into one list and
                // pushed in that order, and each push re-checks isRouteSyncAllowed.
                if (localOnlyRoutes != null) {
                    routeList.addAll(localOnlyRoutes)
                }
                //获取版本号有更新的线路列表
                val highVersionRoutes = RouteDao.getInstance().highVersionRoutes
                if (highVersionRoutes != null) {
                    routeList.addAll(highVersionRoutes)
                }
                //进行路线上传
                for (item in routeList) {
                    pushRoute(SyncManager, item)
                }
            }
        }
    }

    /**
     * The push functions forward to the private upload methods on the instance passed in; every
     * shown caller passes SyncManager itself.
     */
    fun pushLoc(syncManager: SyncManager, loc: VygLoc) {
        syncManager.uploadLoc(loc)
    }

    fun pushPoint(syncManager: SyncManager, point: VygPoint) {
        syncManager.uploadPoint(point)
    }

    fun pushRoute(syncManager: SyncManager, route: VygRoute?) {
        syncManager.uploadRoute(route)
    }

    fun checkSyncReady(syncManager: SyncManager): Boolean {
        return syncManager.isSyncReady
    }

    fun checkRouteSyncAllowed(syncManager: SyncManager): Boolean {
        return syncManager.isRouteSyncAllowed
    }

    /**
     * 自动备份开关
     */
    private val isAutoBackupEnabled: Boolean
        get() = PrefsUtils.getBoolean("key_auto_backup", true)

    /**
     * 是否只允许在WIFI环境下上传数据
     */
    private val isWifiBackupEnabled: Boolean
        get() = PrefsUtils.getBoolean("key_wifi_backup", false)

    /**
     * 数据同步，需要满足以下条件：
     * 1. 用户已登录
     */
    private val isSyncReady: Boolean
        get() {
            return AccountHelper.isLoggedIn()
        }

    /**
     * Registers this object with EventBus, which delivers RouteUpdatedEvent to onEventMainThread
     * on the main thread, then hooks up the login receiver and runs a first full sync.
     */
    fun register() {
        EventBus.getDefault().register(this)
        val filter = IntentFilter()
        filter.addAction("cn.callalin.android.account.ACTION_LOGINED")
        CallalinConfig.getBroadcastManager().registerReceiver(autoSyncReceiver, filter)
        syncAll()
    }

    fun onEventMainThread(event: RouteUpdatedEvent) {
        // The route is uploaded 2000 ms after the event through the posted EventSyncTask, unless
        // EventSyncTask.stop runs first.
        ToastUtils.postDelayed(EventSyncTask(event), 2000)
    }

    private fun uploadRoute(route: VygRoute?) {
        if (!isRouteSyncAllowed) {
            return
        }
        route?.let { r ->
            val task = RouteUploadTask(TaskIds.routeLocalId(r), r, null)
            TaskManager.getInstance().addTask(task)
        }
    }

    private fun uploadPoint(point: VygPoint) {
        if (!isSyncReady) {
            return
        }
        // Points and fixes need a login and any connection, but not the auto backup or WiFi-only
        // settings that routes obey.
        if (!NetworkUtils.isNetworkConnected()) {
            return
        }
        val task = PointUploadTask(TaskIds.pointId(point), null, point)
        TaskManager.getInstance().addTask(task)
    }

    private fun uploadLoc(point: VygLoc) {
        if (!isSyncReady) {
            return
        }
        if (!NetworkUtils.isNetworkConnected()) {
            return
        }
        val task = LocUploadTask(TaskIds.locationLocalId(point.locId), point)
        TaskManager.getInstance().addTask(task)
    }

    /**
     * For example, a logged-in user with auto backup on (default true) and WiFi-only on (default
     * false) gets false on mobile data and true on WiFi.
     */
    private val isRouteSyncAllowed: Boolean
        get() {
            //用户未登录、自动备份关闭，不同步
            if (!isSyncReady || !isAutoBackupEnabled) {
                return false
            }
            //要求仅在WIFI下备份时，只看WIFI是否可用
            if (isWifiBackupEnabled) {
                return NetworkUtils.isWifiConnected()
            }
            //其它情况，网络可用即可同步
            return NetworkUtils.isNetworkConnected()
        }

    /**
     * Returns immediately, and the sync runs on a task thread through CallalinConfig.executeTask.
     */
    fun syncAll() {
        // SyncAllTask is one shared stateless object, so repeated calls submit the same Runnable
        // and each run reads the unsynced data afresh.
        CallalinConfig.executeTask(SyncAllTask)
    }

}
