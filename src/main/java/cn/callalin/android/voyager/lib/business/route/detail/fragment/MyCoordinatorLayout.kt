/*
 * A CoordinatorLayout that still runs its own touch handling, including its behaviors, but always
 * reports each touch event as not consumed.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import android.view.MotionEvent

class MyCoordinatorLayout(context: Context, attributeSet: AttributeSet) : CoordinatorLayout(context, attributeSet) {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The base handler runs first so child behaviors still see the event. Its result is then
        // discarded, so the view never claims the gesture.
        super.onTouchEvent(event)
        return false
    }
}
