package cn.callalin.android.voyager.lib.framework.media.orientation

import android.content.Context
import android.view.OrientationEventListener

/**
 * Watches how the device is held while a video plays and tells the listener when it turns to
 * landscape or back to portrait (once per change).
 */
class MediaPlayer2(context: Context?) : OrientationEventListener(context) {

    interface OrientationListener {
        fun onLandscape()

        fun onPortrait()
    }

    private var listener: OrientationListener? = null
    private var landscape: Boolean? = null

    fun enable(listener: OrientationListener) {
        this.listener = listener
        landscape = null
        enable()
    }

    override fun disable() {
        super.disable()
        listener = null
    }

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }
        val nowLandscape = when (orientation) {
            in 60..120, in 240..300 -> true
            in 0..30, in 150..210, in 330..359 -> false
            else -> return
        }
        if (nowLandscape != landscape) {
            landscape = nowLandscape
            if (nowLandscape) listener?.onLandscape() else listener?.onPortrait()
        }
    }
}
