/*
 * Tracks a fullscreen state and switches an activity's window between an immersive landscape
 * layout and a normal portrait layout. toggleFullscreen flips the state on every call. When it is
 * given an activity and setOrientation is true, it first sets or clears the window fullscreen
 * flag, the no-limits layout flag and four decor-view system UI bits, then requests landscape or
 * portrait. applySystemUiVisibility re-applies only the decor-view bits from the stored state, so
 * a caller can reassert them later, for example on resume.
 */
package cn.callalin.android.voyager.lib.framework.media.video.play

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.view.Window
import android.view.WindowManager

class FullscreenHelper {
    /**
     * Flipped on every toggle, including calls where activity is null or setOrientation is false;
     * in those calls no window flag or orientation changes.
     */
    var isFullscreen: Boolean = false
        private set

    fun toggleFullscreen(activity: Activity?, setOrientation: Boolean = true) {
        if (setOrientation && activity != null) {
            val requestedOrientation: Int
            // The branch reads the state from before the flip, so false applies the flags and
            // requests landscape, and true clears them and requests portrait.
            if (!isFullscreen) {
                applyFullscreenFlags(activity.window)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                clearFullscreenFlags(activity.window)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            activity.requestedOrientation = (requestedOrientation)
        }
        // The flip comes after the window changes, so both branches above see the old value.
        isFullscreen = !isFullscreen
    }

    private fun applyFullscreenFlags(window: Window?) {
        window?.let {
            val params = it.attributes
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            // The params are assigned back to the window so that the changed flags take effect.
            it.attributes = params
            it.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            val sv = it.decorView
            sv.systemUiVisibility =
                sv.systemUiVisibility.or(View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                    .or(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
                    .or(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                    .or(View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }

    private fun clearFullscreenFlags(window: Window?) {
        window?.let {
            val params = it.attributes
            // Masking with the inverted bit clears FLAG_FULLSCREEN alone and leaves every other
            // window flag as it was.
            params.flags = (params.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv())
            it.attributes = params
            it.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            val sv = it.decorView
            sv.systemUiVisibility =
                sv.systemUiVisibility.and(View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv())
                    .and(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv())
                    .and(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv())
                    .and(View.SYSTEM_UI_FLAG_IMMERSIVE.inv())
        }
    }

    /**
     * Changes only the decor-view bits, never the window flags or the requested orientation.
     */
    fun applySystemUiVisibility(window: Window) {
        if (isFullscreen) {
            window.decorView.run {
                systemUiVisibility = systemUiVisibility.or(View.SYSTEM_UI_FLAG_LAYOUT_STABLE).or(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION).or(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION).or(View.SYSTEM_UI_FLAG_IMMERSIVE)
            }
        } else {
            window.decorView.run {
                systemUiVisibility = systemUiVisibility.and(View.SYSTEM_UI_FLAG_LAYOUT_STABLE.inv()).and(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv()).and(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()).and(View.SYSTEM_UI_FLAG_IMMERSIVE.inv())
            }
        }
    }
}
