/*
 * Base container for the multi-image layouts. After inflation it appends an ImageView with a
 * rounded-rect background as its last child and keeps that overlay sized to the whole container.
 * Subclasses that set their own measured size call measureRoundRectView afterwards so the overlay
 * follows that size.
 */
package cn.callalin.android.voyager.lib.business.circle.multiImg

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import cn.callalin.android.voyager.lib.R

open class MultiImgContainer : FrameLayout {

    var roundRectView: ImageView? = null

    constructor(context: Context) : super(context) {
        setup(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(context, attrs, defStyleAttr, 0)
    }

    private fun setup(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {

    }

    /**
     * The overlay exists only after XML inflation; a container built in code without inflating
     * keeps roundRectView null. Because it is added last, it draws over the inflated children.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        roundRectView = ImageView(context)
        roundRectView?.setBackgroundResource(R.drawable.vyg__round_rect_bg)
        addView(roundRectView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureRoundRectView()
    }

    /**
     * This reads measuredWidth and measuredHeight, so it must run after setMeasuredDimension to
     * pick up the final size.
     */
    fun measureRoundRectView() {
        val width = MeasureSpec.makeMeasureSpec(this@MultiImgContainer.measuredWidth, MeasureSpec.EXACTLY)
        val height = MeasureSpec.makeMeasureSpec(this@MultiImgContainer.measuredHeight, MeasureSpec.EXACTLY)
        roundRectView?.measure(width, height)
    }
}
