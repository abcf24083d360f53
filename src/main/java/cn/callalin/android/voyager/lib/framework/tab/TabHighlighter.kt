/*
 * Animates a selection change across a fixed list of tab `TextView`s. The old tab shrinks from 24
 * to 16 in normal type while the new one grows from 16 to 24 in bold, both over 200 ms. Two
 * reusable animators write to whichever views `previousView` and `currentView` reference when each
 * frame fires. `select` re-points those views before restarting the animators, and `resetStyles`
 * snaps every tab to its final look.
 */
package cn.callalin.android.voyager.lib.framework.tab

import android.animation.ValueAnimator
import android.graphics.Typeface
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils

class TabHighlighter(tabList: List<TextView>) {

    private val tabViews: List<TextView>

    var selectedIndex: Int = 0
        private set

    private var previousView: TextView? = null
    private var currentView: TextView? = null

    /**
     * The update listeners are attached once and read the view fields per frame, so re-pointing
     * `previousView` and `currentView` retargets the running animation.
     */
    private val shrinkAnimator: ValueAnimator = ValueAnimator.ofFloat(24f, 16f)
    private val growAnimator: ValueAnimator = ValueAnimator.ofFloat(16f, 24f)

    init {
        tabViews = tabList
        shrinkAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            previousView?.textSize = value
        }
        shrinkAnimator.duration = 200

        growAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            currentView?.textSize = value
        }
        growAnimator.duration = 200
    }

    fun resetStyles() {
        shrinkAnimator.cancel()
        growAnimator.cancel()
        tabViews.forEachIndexed { index, view ->
            if (index == selectedIndex) {
                view.textSize = 24f
                view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            } else {
                view.textSize = 16f
                view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            }
        }
    }

    fun select(index: Int) {
        // An empty list makes this a no-op; an index outside the list throws from
        // `tabViews[index]`.
        if (CollectionUtils.isEmpty(tabViews)) {
            return
        }

        // Snaps all tabs to their settled styles first, so views from an interrupted animation
        // don't stay at intermediate sizes.
        if (shrinkAnimator.isRunning) {
            resetStyles()
        } else if (growAnimator.isRunning) {
            resetStyles()
        }

        // Reads the old `selectedIndex` before it is overwritten at the end. If index equals the
        // old selection, both animators drive the same view.
        previousView = tabViews[selectedIndex]
        previousView?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        currentView = tabViews[index]
        currentView?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

        shrinkAnimator.start()
        growAnimator.start()

        selectedIndex = index
    }

}
