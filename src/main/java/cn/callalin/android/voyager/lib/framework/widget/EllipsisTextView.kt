package cn.callalin.android.voyager.lib.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView that tells its listener after each layout whether its text was cut off by an ellipsis.
 */
class EllipsisTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    private var listener: OnEllipsesListener? = null

    fun setEllipsesListeners(listener: OnEllipsesListener?) {
        this.listener = listener
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val textLayout = layout ?: return
        listener?.onEllipsized(lineCount > 0 && textLayout.getEllipsisCount(lineCount - 1) > 0)
    }

    interface OnEllipsesListener {
        fun onEllipsized(ellipsized: Boolean)
    }
}
