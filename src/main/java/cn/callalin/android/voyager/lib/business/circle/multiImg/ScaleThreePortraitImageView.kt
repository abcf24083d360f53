/*
 * Image view whose height is one third of the screen width, after fixed margins, times heightScale
 * / widthScale. Its width is the size from the parent's width spec.
 */
package cn.callalin.android.voyager.lib.business.circle.multiImg

import android.content.Context
import android.content.res.Resources
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.DisplayUtils

/**
 * 设备屏幕宽度的 1/3 的竖屏视图
 */
class ScaleThreePortraitImageView : AppCompatImageView {

    private var widthScale = 1f
    private var heightScale = 1f

    // 宽度固定留边 2x20
    private val sideMargin = DisplayUtils.dpToPx(20f)

    constructor(context: Context) : super(context) {
        readAttributes(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        readAttributes(context, attrs, defStyle, 0)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRef: Int) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView, defStyle, defStyleRef)
        widthScale = array.getFloat(R.styleable.ScaleImageView_width_scale, 1f)
        heightScale = array.getFloat(R.styleable.ScaleImageView_height_scale, 1f)

        // A zero scale from the attributes becomes 1, so the division by widthScale below stays
        // defined and the height cannot collapse to zero.
        if (widthScale == 0f) {
            widthScale = 1f
        }

        if (heightScale == 0f) {
            heightScale = 1f
        }

        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val totalWidth = Resources.getSystem().displayMetrics.widthPixels - sideMargin * 2 - DisplayUtils.dpToPx(2f) * 2

        val childWidth = totalWidth / 3f
        // The pixels left over from dividing by three are added to the tile. With a span of 950,
        // each third is 316 and the height is (2 + 316) * heightScale / widthScale, which is 318
        // at 1:1.
        val childHeight = (totalWidth % 3 + childWidth.toInt()) * heightScale / widthScale

        // The width comes from the spec's size whatever its mode, and heightMeasureSpec plays no
        // part.
        setMeasuredDimension(parentWidth, childHeight.toInt())
    }
}
