/*
 * Makes an app bar refuse drag gestures whenever it is not VISIBLE. Once the view is attached to a
 * window, it finds its CoordinatorLayout behavior and installs a drag callback on it.
 */
package cn.callalin.android.voyager.lib.framework.widget

import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import android.view.View
import cn.callalin.android.core.utils.LogUtils

class NestAppBarLayout : AppBarLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The behavior lives in the layout params that the parent assigns, so it is looked up here
        // and not in a constructor.
        installScrollFilter()
    }

    private fun installScrollFilter() {
        try {
            // Outside a CoordinatorLayout, or with another behavior type, the as? casts yield null
            // and no callback is set.
            val behavior = (this.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior
            (behavior as? AppBarLayout.Behavior)?.setDragCallback(VisibleAppBarFilter())
        } catch (e: Exception) {
            // Any exception is only logged, so attachment carries on.
            LogUtils.debug("NestAppBarLayout", e.message)
        }
    }

    // Only lets the app bar be dragged while it is visible
    class VisibleAppBarFilter : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            // INVISIBLE and GONE both return false.
            return appBarLayout.visibility == View.VISIBLE
        }
    }
}
