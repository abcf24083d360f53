/*
 * Process-wide holder of the current network status and a set of listeners for status changes.
 * refreshStatus polls connectivity and overwrites the status without telling anyone, while
 * setStatus notifies listeners only on an actual change. Both methods write the same private
 * status field.
 */
package cn.callalin.android.voyager.lib.framework.task.network

import cn.callalin.android.core.utils.NetworkUtils
import java.util.LinkedHashSet

object NetworkChangeManager {

    enum class NetStatus {
        NONE, MOBILE, WIFI
    }

    private var status: NetStatus = NetStatus.NONE
    /**
     * LinkedHashSet keeps listeners in registration order and ignores a second registration of the
     * same listener.
     */
    private val listeners = LinkedHashSet<NetworkChangeListener>()

    fun refreshStatus() {
        // WIFI wins when both connections report connected.
        status = if (NetworkUtils.isWifiConnected()) {
            NetStatus.WIFI
        } else if (NetworkUtils.isMobileConnected()) {
            NetStatus.MOBILE
        } else NetStatus.NONE
    }

    fun setStatus(status: NetStatus) {
        if (this.status != status) {
            // Listeners are called before the field is updated, so during a callback the stored
            // status still equals oldNetStatus.
            for (networkChangeListener in listeners) {
                networkChangeListener.onNetStatusChanged(this.status, status)
            }
            this.status = status
        }
    }

    fun addListener(listener: NetworkChangeListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: NetworkChangeListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    interface NetworkChangeListener {
        fun onNetStatusChanged(oldNetStatus: NetStatus, newNetStatus: NetStatus)
    }

}
