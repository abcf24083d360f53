/*
 * Sends each scroll position change to at most one registered listener, passing this view with the
 * new and old offsets.
 */
package cn.callalin.android.voyager.lib.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class ObservableScrollView : ScrollView {

    private var listener: OnScrollChangedListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Replaces any earlier listener, since only one is held.
     */
    fun setScrollListener(listener: OnScrollChangedListener) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Until a listener is set, scrolling notifies no one.
        listener?.onScrollChanged(this, l, t, oldl, oldt)
    }
}
