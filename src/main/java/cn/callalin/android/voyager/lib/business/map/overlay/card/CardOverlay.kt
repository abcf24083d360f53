/*
 * Base class for map info cards. show asks the subclass's createView for a new view and makes it
 * the parent frame's only child, and it does nothing if there is no parent. The visible flag is
 * only written here and never read.
 */
package cn.callalin.android.voyager.lib.business.map.overlay.card

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import cn.callalin.android.voyager.lib.business.map.controller.AMapController

abstract class CardOverlay<T>(protected val mapController: AMapController,
                              parentView: FrameLayout) {

    private val parentView: FrameLayout? = parentView

    protected val context: Context

    var currentView: View? = null
        private set
    private var visible: Boolean = false

    init {
        context = mapController.mapView.context!!
    }

    abstract fun createView(data: T): View

    fun show(data: T) {
        if (parentView == null) {
            return
        }
        visible = true
        currentView = createView(data)
        // Clearing the frame first means a new card replaces the old one instead of stacking on
        // it.
        parentView.removeAllViews()
        parentView.addView(currentView)
    }

    protected fun setVisible(visible: Boolean) {
        this.visible = visible
    }
}
