/*
 * Drop-down popup tied to an Activity. It shows only while the anchor and activity can host it,
 * and on API 24 and up it first sizes itself to fill the screen below the anchor.
 */
package cn.callalin.android.voyager.lib.framework.popup

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.voyager.lib.util.ImmersiveConfig

open class ActivityDropDownPopup(private val context: Activity) : SafePopupWindow(context) {

    override fun showAsDropDown(anchor: View?) {
        // If the anchor is null, not visible, or the activity is finishing or destroyed, nothing
        // is shown and no error is raised.
        if ((anchor != null) && (anchor.windowVisibility == View.VISIBLE) &&
            !context.isFinishing && !context.isDestroyed) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 弹窗高度为锚点下方到屏幕底部（沉浸式时扣除导航栏）的距离
                val visibleRect = Rect()
                anchor.getGlobalVisibleRect(visibleRect)

                val dm = DisplayMetrics()
                val wm = context.windowManager
                // Real metrics include system bars. For example, a height of 2340 with the anchor
                // bottom at 400 gives 1940, or 1810 in immersive mode with a 130 px navigation
                // bar.
                wm.defaultDisplay.getRealMetrics(dm)

                val hRealPx = if(ImmersiveConfig.isImmersive(context))
                    (dm.heightPixels - DeviceUtils.getNavigationBarHeight(context.windowManager) - visibleRect.bottom)
                else
                    (dm.heightPixels - visibleRect.bottom)
                // This replaces any height set earlier, such as WRAP_CONTENT from a subclass
                // constructor; below API 24 that earlier height is kept.
                height = hRealPx
            }
            super.showAsDropDown(anchor)
        }
    }

}
