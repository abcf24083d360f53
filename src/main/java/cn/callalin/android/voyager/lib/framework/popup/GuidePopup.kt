/*
 * One-off guide bubble that displays itself from its constructor and dismisses itself after three
 * seconds. The caller supplies the background resource, fills in the text view, and computes the
 * position from the measured content size.
 */
package cn.callalin.android.voyager.lib.framework.popup

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.R

class GuidePopup constructor(activity: Activity,
                             backgroundRes: Int,
                             setTextView: (TextView) -> Unit,
                             getLocation: (height: Int, width: Int) -> IntArray ) : SafePopupWindow(activity) {
    /**
     * Building an instance is what shows it, so callers need no separate show call.
     */
    init {
        val view = View.inflate(activity, R.layout.vyg__common_guide_popup, null)

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        contentView = view
        isOutsideTouchable = false
        // Focusable without outside touch, so the popup takes input while it is open.
        isFocusable = true

        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<FrameLayout>(R.id.guideRoot).setBackgroundResource(backgroundRes)
        setTextView(view.findViewById(R.id.guideTv))

        // Passing 0 for both specs means unspecified, so the bubble is measured at its natural
        // size once its text is set.
        view.measure(0,0)
        // Height is passed before width; the result is read as x at index 0 and y at index 1.
        val location = getLocation(view.measuredHeight, view.measuredWidth)

        // An array with fewer than two entries, or a destroyed activity, means nothing is shown
        // and no dismiss is scheduled.
        if(location.size > 1 && !activity.isDestroyed){
            showAtLocation(activity.findViewById<View>(android.R.id.content), Gravity.NO_GRAVITY, location[0], location[1])
            ToastUtils.postDelayed(Runnable {
                dismiss()
            },3000L)
        }

    }
}
