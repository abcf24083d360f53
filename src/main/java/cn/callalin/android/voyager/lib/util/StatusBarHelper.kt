/*
 * Sets the status bar colour and text shade for an activity. Every colour preset routes through
 * applyStatusBar, which acts only when the activity is a StatusBarActivity and otherwise does
 * nothing. A null activity is ignored by each entry point. setFullscreenFlags separately lets
 * window content lay out behind the status bar.
 */
package cn.callalin.android.voyager.lib.util

import android.app.Activity
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.Window
import cn.callalin.android.core.config.StatusBarActivity
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.voyager.lib.R

object StatusBarHelper {

    @JvmStatic
    fun setFullscreenFlags(window: Window) {
        val uiflags: Int = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        // ORs the flags into the current visibility so flags that are already set are kept.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() or uiflags)
    }

    @JvmStatic
    fun setStatusBarDarkText(activity: Activity?, darkText: Boolean) {
        activity?.let {
            // Keeps the bar transparent and lets the caller choose the text shade.
            applyStatusBar(activity, Color.TRANSPARENT, darkText)
        }
    }

    /**
     * 白色背景，黑色文字
     */
    @JvmStatic
    fun setStatusBarWhite(activity: Activity?) {
        activity?.let {
            applyStatusBar(activity, Color.WHITE, true)
        }
    }

    @JvmStatic
    fun setStatusBarBlack(activity: Activity?) {
        activity?.let {
            applyStatusBar(activity, Color.BLACK, false)
        }
    }

    @JvmStatic
    fun setStatusBarGrey(activity: Activity?) {
        activity?.let {
            // The grey background pairs with darkText false, the same as the black preset.
            applyStatusBar(activity, ContextCompat.getColor(activity, R.color.vyg__status_bar_grey_bg), false)
        }
    }

    @JvmStatic
    fun applyStatusBar(activity: Activity?, color: Int, darkText: Boolean) {
        (activity as? StatusBarActivity)?.apply {
            DeviceUtils.setStatusBarDark(darkText, activity)
            setStatusBarColor(color)
        }
    }
}
