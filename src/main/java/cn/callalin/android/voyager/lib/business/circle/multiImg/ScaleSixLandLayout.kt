/*
 * Lays out six children. The top row has a large image at index 0 on the left and, in the right
 * column, two stacked images at indices 1 and 2 that together span its height. The bottom row
 * holds three images at indices 3 to 5: two of equal width and a third with its own width. Every
 * gap is dividerThickness. onMeasure derives all sizes from the available width and the scale
 * fields, sets the height to both rows plus one divider, and re-measures the overlay. onLayout
 * then places the children by index from those sizes.
 */
package cn.callalin.android.voyager.lib.business.circle.multiImg

import android.content.Context
import android.util.AttributeSet
import cn.callalin.android.voyager.lib.util.DisplayUtils

/**
 * 6图布局
 */
class ScaleSixLandLayout : MultiImgContainer {

    constructor(context: Context) : super(context) {
        setup(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(context, attrs, defStyleAttr, 0)
    }

    var dividerThickness: Int = DisplayUtils.dpToPx(2f)

    /**
     * The top height is the first width times 154/222, and the top width is split 222:111.
     */
    var firstChildWidthScale: Float = 222f
    var firstChildHeightScale: Float = 154f

    var secondChildWidthScale: Float = 111f

    /**
     * The bottom width is split 107:107:117, and the bottom height is the shared width times
     * 68/107.
     */
    var secondLineChild12WidthScale: Float = 107f
    var secondLineChild12HeightScale: Float = 68f

    var secondLineChild3WidthScale: Float = 117f

    private fun setup(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Example with width 335 and divider 2: the first width is 333 * 222 / 333 = 222, the
        // second width is the remainder 111, and the first height is 154.
        val firstChildWidth = ((parentWidth - dividerThickness) * firstChildWidthScale / (firstChildWidthScale + secondChildWidthScale) + 0.5f).toInt()
        val secondChildWidth = parentWidth - firstChildWidth - dividerThickness
        val firstChildHeight = (firstChildWidth * firstChildHeightScale / firstChildWidthScale + 0.5f).toInt()
        // The stacked pair shares the first height minus one divider, giving (154 - 2) / 2 = 76
        // each. Integer division truncates, so with a first height of 155 the pair still fills
        // only 76 + 2 + 76 = 154.
        val secondChildHeight = (firstChildHeight - dividerThickness) / 2
        //first image
        getChildAt(0).measure(
                MeasureSpec.makeMeasureSpec(firstChildWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(firstChildHeight, MeasureSpec.EXACTLY))
        //second image
        val secondLineChild = getChildAt(1)
        val width = MeasureSpec.makeMeasureSpec(secondChildWidth, MeasureSpec.EXACTLY)
        val height = MeasureSpec.makeMeasureSpec(secondChildHeight, MeasureSpec.EXACTLY)

        secondLineChild.measure(width,height)
        //3 image
        getChildAt(2).measure(width,height)


        //second line, first child
        val thirdLineChild = getChildAt(3)
        // In the example: 331 * 107 / 331 = 107, so the height is 107 * 68 / 107 = 68. The third
        // width is rounded on its own as 117, and 107 + 107 + 117 + 4 = 335.
        val childWidth = (((parentWidth - 2 * dividerThickness) * (secondLineChild12WidthScale) / (2 * secondLineChild12WidthScale + secondLineChild3WidthScale) + 0.5f).toInt())
        val childHeight = (childWidth * (secondLineChild12HeightScale) / (secondLineChild12WidthScale) + 0.5f).toInt()
        val width1 = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
        val height1 = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
        thirdLineChild.measure(width1, height1)

        //second line, second child
        getChildAt(4).measure(width1, height1)

        //second line, third child
        getChildAt(5).measure(
                MeasureSpec.makeMeasureSpec(((parentWidth - 2 * dividerThickness) * (secondLineChild3WidthScale) / (2 * secondLineChild12WidthScale + secondLineChild3WidthScale) + 0.5f).toInt(),
                        MeasureSpec.EXACTLY),
                height1)

        // The height spec is ignored. In the example the total is 154 + 68 + 2 = 224.
        this@ScaleSixLandLayout.setMeasuredDimension(parentWidth, firstChildHeight + childHeight + dividerThickness)
        measureRoundRectView()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        //first image
        val firstChild = getChildAt(0)
        firstChild.layout(0, 0, firstChild.measuredWidth, firstChild.measuredHeight)
        //second image
        val secondLineChild = getChildAt(1)
        secondLineChild.layout(
                firstChild.width + dividerThickness,
                0,
                firstChild.width + dividerThickness + secondLineChild.width,
                secondLineChild.height)
        // 3 image
        val thirdChild = getChildAt(2)
        // The lower stacked image starts one divider below the upper one: its top is 76 + 2 = 78
        // and its bottom is 154 in the example.
        thirdChild.layout(
                firstChild.width + dividerThickness,
                secondLineChild.height + dividerThickness,
                firstChild.width + dividerThickness + secondLineChild.width,
                secondLineChild.height + dividerThickness + secondLineChild.height
        )
        //second line, first image
        val fourthLineChild = getChildAt(3)
        // The bottom row starts one divider below the large image, at 156 in the example.
        fourthLineChild.layout(0, firstChild.height + dividerThickness, fourthLineChild.width, firstChild.height + dividerThickness + fourthLineChild.height)
        //second line, second image
        val fifthChild = getChildAt(4)
        fifthChild.layout(fourthLineChild.width + dividerThickness,
                firstChild.height + dividerThickness,
                fourthLineChild.width + dividerThickness + fourthLineChild.width,
                firstChild.height + dividerThickness + fourthLineChild.height)
        //second line, third image
        val sixChild = getChildAt(5)
        // The last image starts after two equal widths and two dividers: 2 * 107 + 4 = 218 in the
        // example, ending at 335.
        sixChild.layout(fourthLineChild.width * 2 + dividerThickness * 2,
                firstChild.height + dividerThickness,
                fourthLineChild.width * 2 + dividerThickness * 2 + sixChild.width,
                firstChild.height + dividerThickness + sixChild.height)
    }
}
