package cn.callalin.android.voyager.lib.business.route.detail.fragment

import android.widget.PopupWindow
import cn.callalin.android.voyager.lib.util.PrefsUtils

// Stops showing the continue tip once it has been dismissed
internal object TipDismissListener : PopupWindow.OnDismissListener {
    /**
     * This runs on every dismissal, including an outside touch, so any way of closing the popup
     * clears the flag.
     */
    override fun onDismiss() {
        PrefsUtils.putBoolean("key_show_continue_tip", false)
    }
}
