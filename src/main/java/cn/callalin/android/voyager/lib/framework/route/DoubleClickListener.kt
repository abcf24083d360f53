/*
 * Wraps a click listener so it runs at most once per interval and drops the extra taps.
 */
package cn.callalin.android.voyager.lib.framework.route

import android.view.View

import cn.callalin.android.core.utils.LogUtils

class DoubleClickListener(origin: View.OnClickListener) : View.OnClickListener {

    private var lastClickTime: Long = 0L
    private var onDoubleClick: (()->Unit)? = null
    private var intervalMillis = 1000L
    private var origin: View.OnClickListener? = origin

    // Clicks arriving within the interval after a handled click are not passed on
    override fun onClick(v: View?) {
        // lastClickTime starts at 0, so the first click always passes. Dropped taps do not move
        // the timer: after a handled click at time t, taps up to t+999 ms are dropped and a tap at
        // t+1000 passes.
        if (System.currentTimeMillis() - lastClickTime >= intervalMillis) {
            origin?.onClick(v)
            lastClickTime = System.currentTimeMillis()
        } else {
            onDoubleClick?.invoke()
            LogUtils.debug("DoubleClick", "DoubleClick.onClick")
        }
    }
}
