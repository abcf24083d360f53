/*
 * Places two children side by side in one row: a wide image at index 0 on the left and a narrow
 * one at index 1 on the right, with the same height and dividerWidth between them. onMeasure
 * derives both widths and the shared height from the available width and the scale fields, uses
 * that row height as the container's height, then re-measures the overlay. onLayout positions the
 * two images from those sizes.
 */
package cn.callalin.android.voyager.lib.business.circle.multiImg

import android.content.Context
import android.util.AttributeSet
import cn.callalin.android.voyager.lib.util.DisplayUtils

/**
 * 一大一小两图的布局
 */
class OneLandPortraitLayout : MultiImgContainer {

    constructor(context: Context) : super(context) {
        setup(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(context, attrs, defStyleAttr, 0)
    }

    var dividerWidth: Int = DisplayUtils.dpToPx(2f)

    /**
     * The scale fields act as ratios: the width is split 231:102, and the height is the first
     * width times 160/231.
     */
    var firstChildWidthScale: Float = 231f
    var firstChildHeightScale: Float = 160f

    var secondChildWidthScale: Float = 102f

    private fun setup(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = MeasureSpec.getSize(widthMeasureSpec)

        // Example with width 335 and divider 2: 333 * 231 / 333 = 231, the remainder 335 - 231 - 2
        // = 102 goes to the second image, and the height is 160. Because the second width is the
        // remainder, the row always fills width exactly.
        val firstChildWidth = ((width - dividerWidth) * firstChildWidthScale / (firstChildWidthScale + secondChildWidthScale) + 0.5f).toInt()
        val secondChildWidth = (width - firstChildWidth - dividerWidth)
        val firstChildHeight = (firstChildWidth * firstChildHeightScale / firstChildWidthScale + 0.5f).toInt()

        //first child
        getChildAt(0).measure(
                MeasureSpec.makeMeasureSpec(firstChildWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(firstChildHeight, MeasureSpec.EXACTLY))
        //second child
        getChildAt(1).measure(
                MeasureSpec.makeMeasureSpec(secondChildWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(firstChildHeight, MeasureSpec.EXACTLY))

        // The height spec is ignored; the height comes from the width only.
        this@OneLandPortraitLayout.setMeasuredDimension(width, firstChildHeight)
        measureRoundRectView()
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val firstChild = getChildAt(0)
        // Once this call returns, firstChild.width equals its measured width, and the second
        // image's left edge is computed from it.
        firstChild.layout(0, 0, firstChild.measuredWidth, firstChild.measuredHeight)

        val secondChild = getChildAt(1)
        secondChild.layout(
                firstChild.width + dividerWidth,
                0,
                firstChild.width + dividerWidth + secondChild.measuredWidth,
                secondChild.measuredHeight)
    }
}
