package cn.callalin.android.voyager.lib.framework.task.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.framework.task.OfflineTaskScheduler

/**
 * Listens for connectivity changes while registered and hands the new status to
 * NetworkChangeManager, which tells its listeners when it changed.
 */
class NetworkChangeMonitor : BroadcastReceiver() {

    private var registered = false

    fun registerNetworkReceiver() {
        if (!registered) {
            NetworkChangeManager.refreshStatus()
            NetworkChangeManager.addListener(OfflineTaskScheduler)
            CallalinConfig.getContext().registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            registered = true
        }
    }

    fun unregisterNetworkReceiver() {
        if (registered) {
            CallalinConfig.getContext().unregisterReceiver(this)
            NetworkChangeManager.removeListener(OfflineTaskScheduler)
            registered = false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        NetworkChangeManager.setStatus(when {
            NetworkUtils.isWifiConnected() -> NetworkChangeManager.NetStatus.WIFI
            NetworkUtils.isMobileConnected() -> NetworkChangeManager.NetStatus.MOBILE
            else -> NetworkChangeManager.NetStatus.NONE
        })
    }
}
