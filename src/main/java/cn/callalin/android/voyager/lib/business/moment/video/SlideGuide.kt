/*
 * Shows a one-time swipe hint over a container. A preference flag, true until the guide is first
 * shown, decides whether the guide view is inflated. When it is, the hand image is animated upward
 * and the view is removed 3000 ms after being added.
 */
package cn.callalin.android.voyager.lib.business.moment.video

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.PrefsUtils

class SlideGuide(private val container: ViewGroup) {

    private var guideView: View? = null

    fun show() {
        if (shouldShow()) {
            guideView = LayoutInflater.from(container.context).inflate(R.layout.vyg__moment_video_guide, container, false).also {
                container.addView(it)
                // Moves the hand 178 dp up; a repeatCount of 3 gives four passes of one second
                // each.
                ObjectAnimator.ofFloat(it.findViewById<ImageView>(R.id.handIv), "translationY", 0F, DisplayUtils.dpToPx(-178F).toFloat()).apply {
                    duration = 1000
                    repeatCount = 3
                    start()
                }
                it.postDelayed({ hide() }, 3000)
            }
            // The flag is cleared as soon as the guide is shown, so it does not appear again while
            // the stored preference stays false.
            PrefsUtils.putBoolean("key_video_slide_guide", false)
        }
    }

    private fun hide() {
        // The null check makes repeated calls harmless.
        if (guideView != null) {
            container.removeView(guideView)
            guideView = null
        }
    }

    private fun shouldShow(): Boolean {
        return PrefsUtils.getBoolean("key_video_slide_guide", true)
    }

}
