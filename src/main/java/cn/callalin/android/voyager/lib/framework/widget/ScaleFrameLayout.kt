/*
 * Keeps a fixed width-to-height ratio, read from attributes or set through setScale. It fits the
 * largest box of that ratio inside the offered size and hands FrameLayout EXACTLY specs, so
 * children are measured against that box.
 */
package cn.callalin.android.voyager.lib.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import cn.callalin.android.voyager.lib.R

class ScaleFrameLayout(context: Context, attrs: AttributeSet)
    : FrameLayout(context, attrs) {

    private var widthScale: Float
    private var heightScale: Float

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ScaleFrameLayout)
        widthScale = a.getFloat(R.styleable.ScaleFrameLayout_rs_width_scale, 1f)
        heightScale = a.getFloat(R.styleable.ScaleFrameLayout_rs_height_scale, 1f)
        // A zero scale falls back to 1, keeping the divisions in onMeasure away from zero.
        if (widthScale == 0f) {
            widthScale = 1f
        }
        if (heightScale == 0f) {
            heightScale = 1f
        }
        a.recycle()
    }

    fun setScale(width: Float, height: Float) {
        widthScale = width
        heightScale = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measureWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measureHeight = MeasureSpec.getSize(heightMeasureSpec)
        // For example, width 300 with scales 16:9 gives 300*9/16=168 after truncation.
        val fitHeight = (measureWidth * heightScale / widthScale).toInt()
        if (measureHeight > 0) {
            // The fitted height is within the available height, so the given width is kept and the
            // height is fixed.
            if (fitHeight <= measureHeight) {
                val mh = MeasureSpec.makeMeasureSpec(fitHeight, MeasureSpec.EXACTLY)
                super.onMeasure(widthMeasureSpec, mh)
            } else {
                // The fitted height is too tall, so the height is kept and the width is derived
                // instead. Height 150 at 16:9 gives a width of 150*16/9=266.
                val mw = MeasureSpec.makeMeasureSpec((measureHeight * widthScale / heightScale).toInt(), MeasureSpec.EXACTLY)
                super.onMeasure(mw, heightMeasureSpec)
            }
        } else {
            // A height size of 0, which some unbounded specs carry, is treated as no limit, and
            // the height follows from the width alone.
            val mh = MeasureSpec.makeMeasureSpec(fitHeight, MeasureSpec.EXACTLY)
            super.onMeasure(widthMeasureSpec, mh)
        }
    }
}
