/*
 * On click, sets the key_show_route_share_video preference to false and removes the target view
 * from its FrameLayout.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

import android.view.View
import android.widget.FrameLayout
import cn.callalin.android.voyager.lib.util.PrefsUtils

internal class ShareVideoTipDismissListener(
    private val layout: FrameLayout,
    private val target: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        PrefsUtils.putBoolean("key_show_route_share_video", false)
        // Removing a view that is no longer a child of the layout has no effect.
        layout.removeView(target)
    }
}
