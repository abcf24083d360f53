/*
 * Shows a notice bar inside the given container when a KeepAliveSettingHolder event arrives, and
 * removes it after eight seconds. Tapping the bar opens KeepSettingFragment in a container
 * activity. stop() and start() toggle the active flag and the EventBus registration together.
 * Events reach onEventMainThread only while registered, and the timeout task hides the bar only
 * while active is false.
 */
package cn.callalin.android.voyager.lib.business.keepalive.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.util.ImmersiveConfig
import de.greenrobot.event.EventBus

class NoticeBarController(private val container: ViewGroup) {

    /**
     * 8 * 1000L = 8000ms.
     */
    private val timeoutMillis = 8 * 1000L
    /**
     * If the timer fires while active is true, the bar stays until hideNotice is called directly.
     */
    private val hideTask = object : Runnable {
        override fun run() {
            if (!active) {
                hideNotice()
            }
        }
    }

    private var active = false
    fun stop() {
        active = false
        EventBus.getDefault().register(this)
    }

    fun start() {
        active = true
        EventBus.getDefault().unregister(this)
    }

    /**
     * Under the EventBus naming convention, this is delivered on the main thread, where adding
     * views is allowed.
     */
    fun onEventMainThread(event: KeepAliveSettingHolder) {
        refresh()
    }

    fun refresh() {
        showNotice()
    }

    private fun showNotice() {
        // The lookup by root id means a second event while the bar is shown neither adds another
        // bar nor re-arms the timer.
        if (container.findViewById<View>(R.id.layoutAliveRoot) == null) {
            val notice = LayoutInflater.from(container.context)
                .inflate(R.layout.vyg__alive_set_notice, container, false)
            // 修改notice的状态栏高度
            if (ImmersiveConfig.isImmersive()) {
                // In immersive mode the status-bar strip gets the real status bar height, and
                // assigning layoutParams back requests a new layout so that height takes effect.
                notice.findViewById<View>(R.id.layoutAliveStatusBarBg).layoutParams.height =
                    DeviceUtils.getStatusBarHeight()

                notice.findViewById<View>(R.id.layoutAliveStatusBarBg).layoutParams =
                    notice.findViewById<View>(R.id.layoutAliveStatusBarBg).layoutParams
            }
            notice.setOnClickListener(OpenSettingClickListener)
            container.addView(notice)
            MainThreadUtils.postDelayed(hideTask, timeoutMillis)
        }
    }

    fun hideNotice() {
        // Cancels any pending timeout so a manual hide leaves no stale callback behind.
        MainThreadUtils.removeCallbacks(hideTask)
        val view = container.findViewById<View>(R.id.layoutAliveRoot)
        view?.let { container.removeView(it) }
    }

    /**
     * Holds no state, so this single instance serves every notice bar.
     */
    object OpenSettingClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val param = FragmentContainerActivity.PageParam()
            param.fragmentClass(KeepSettingFragment::class.java.name)
            FragmentContainerActivity.launch(param)
        }
    }
}
