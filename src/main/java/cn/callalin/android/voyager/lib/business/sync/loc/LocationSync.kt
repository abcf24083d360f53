/*
 * Keeps the local location table in step with the server once per login. The receiver is
 * registered when the object is first used; a login broadcast clears the synced flag and runs
 * sync() as a task. sync() goes on only when the user is logged in, the network is up and the flag
 * is clear. doSync() then sends the ids of all stored locations, saves every returned item and
 * asks again while replies stay full. The flag is set only when a short page ends the loop, so a
 * failed request lets a later sync() retry; sync() and doSync() both lock on the object.
 */
package cn.callalin.android.voyager.lib.business.sync.loc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.business.loc.LocationApi
import cn.callalin.android.voyager.lib.framework.db.dao.VygLocDao
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygLoc

/**
 * 定位同步管理
 *
 */
object LocationSync {

    private val TAG : String = LocationSync::class.java.simpleName

    /**
     * A reply with this many items or more counts as a full page and triggers another request.
     */
    private var pageSize = 300

    init {
        val filter = IntentFilter()
        filter.addAction("cn.callalin.android.account.ACTION_LOGINED")
        CallalinConfig.getBroadcastManager().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if ("cn.callalin.android.account.ACTION_LOGINED" == intent.action) {
                    // Cleared so canSync() lets the new login through even after an earlier
                    // successful run.
                    synced = false
                    CallalinConfig.executeTask { sync() }
                }
            }
        }, filter)
    }

    @Volatile
    private var synced = false

    @JvmStatic
    @Synchronized
    fun sync() {
        if (canSync()) {
            doSync()
        }
    }

    /**
     * Sends the local location ids and stores what the server returns,
     * repeating while the server returns a full page.
     */
    @Synchronized
    private fun doSync() {
        // Local flag that shadows the field; it is copied to the field only after the loop ends.
        var synced = false
        val buffer = StringBuilder()
        out@ while (true) {
            buffer.setLength(0)
            // Re-read on every pass, so items saved from the previous page are part of the next id
            // list.
            val locList = VygLocDao.listAll()
            if (CollectionUtils.isNotEmpty(locList)) {
                locList.apply {
                    for (i in 0 until size) {
                        val loc = locList[i]
                        // Ids of zero or below are left out of the request.
                        if (loc.locId > 0) {
                            buffer.append(loc.locId)
                                    .append(",")
                        }
                    }
                }
            }
            var idString = buffer.toString()
            // Drops the trailing comma, e.g. ids 5 and 9 build "5,9," and become "5,9"; with no
            // stored ids an empty string is sent.
            if (StringUtils.isNotEmpty(idString)) {
                idString = idString.substring(0, idString.length - 1)
            }
            var fetchList: List<VygLoc>?
            try {
                fetchList = LocationApi().createRequest(idString)
            } catch (e: Exception) {
                LogUtils.error(TAG, "doSync()", e)
                // A failed request ends the loop with the flag still false.
                break@out
            }

            if (CollectionUtils.isNotEmpty(fetchList)) {
                fetchList.apply {
                    for (i in 0 until size) {
                        VygLocDao.save(fetchList[i])
                    }
                }
            }
            // For example, 300 items loop again while 120 end the loop; a null reply also ends it
            // as done.
            if (fetchList != null && fetchList.size >= pageSize) {
                continue@out
            }
            synced = true
            break@out
        }

        this@LocationSync.synced = synced
    }

    @Synchronized
    private fun canSync(): Boolean {
        LogUtils.debug(TAG, "canSync() hasSync=" + synced)
        return AccountHelper.isLoggedIn() && NetworkUtils.isNetworkConnected() && !synced
    }
}
