/*
 * Lays out five children in two rows: a wide and a narrow image on top that share one height, and
 * three images below, where the first two are equal and the third has its own width. A single
 * divider separates the columns and the rows. onMeasure gives every child an exact size derived
 * from the available width and the scale fields, then sets its own height to both row heights plus
 * one divider. onLayout places the children by index using those sizes, so the five images must
 * sit at indices 0 to 4 in this order.
 */
package cn.callalin.android.voyager.lib.business.circle.multiImg

import android.content.Context
import android.util.AttributeSet
import cn.callalin.android.voyager.lib.util.DisplayUtils

/**
 * 上排两图、下排三图的布局
 */
class Landscape4PortraitLayout : MultiImgContainer {

    constructor(context: Context) : super(context) {
        setup(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(context, attrs, defStyleAttr, 0)
    }

    /**
     * The same thickness is used both between images in a row and between the two rows.
     */
    var dividerThickness: Int = DisplayUtils.dpToPx(2f)

    /**
     * The scale fields act only as ratios. The top row splits its width 222:111, and the top
     * height is the first width times 158/222.
     */
    var firstChildWidthScale: Float = 222f
    var firstChildHeightScale: Float = 158f

    var secondChildWidthScale: Float = 111f

    /**
     * The bottom row splits its width 115:115:101 across the three images, and its height is the
     * shared width times 80/115.
     */
    var secondLineChild12WidthScale: Float = 115f
    var secondLineChild12HeightScale: Float = 80f

    var secondLineChild3WidthScale: Float = 101f

    private fun setup(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The FrameLayout pass measures every child, including the overlay. The explicit measure
        // calls below then replace those sizes for the five images.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Adding 0.5f before toInt rounds a non-negative value to the nearest integer. For
        // example, with width 335 and divider 2: (333 * 222 / 333) rounds to 222.
        val firstChildWidth: Int = ((width - dividerThickness) * (firstChildWidthScale) / (firstChildWidthScale + secondChildWidthScale) + 0.5f).toInt()
        // The second width is taken as the remainder rather than by its own ratio, so both top
        // widths plus the divider always add up exactly to width. In the example this gives 335 -
        // 222 - 2 = 111, and the height is 222 * 158 / 222 = 158.
        val secondChildWidth = width - firstChildWidth - dividerThickness
        val firstChildHeight = (firstChildWidth * (firstChildHeightScale) / (firstChildWidthScale) + 0.5f).toInt()
        //first child
        getChildAt(0).measure(
                MeasureSpec.makeMeasureSpec(firstChildWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(firstChildHeight, MeasureSpec.EXACTLY))
        //second child
        getChildAt(1).measure(
                MeasureSpec.makeMeasureSpec(secondChildWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(firstChildHeight, MeasureSpec.EXACTLY))

        //second line, first child
        val secondLineChild = getChildAt(2)
        // Two dividers are subtracted because the bottom row has three images. In the example: 331
        // * 115 / 331 = 115, so the height is 115 * 80 / 115 = 80.
        val childWidth = (((width - 2 * dividerThickness) * (secondLineChild12WidthScale) / (2 * secondLineChild12WidthScale + secondLineChild3WidthScale) + 0.5f).toInt())
        val childHeight = (childWidth * (secondLineChild12HeightScale) / (secondLineChild12WidthScale) + 0.5f).toInt()
        val width1 = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
        val height1 = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
        // The third bottom width is rounded on its own, so the bottom row can miss width by a
        // pixel. In the example 331 * 101 / 331 = 101, and 115 + 115 + 101 + 4 = 335.
        secondLineChild.measure(width1, height1)

        //second line, second child
        getChildAt(3).measure(width1, height1)

        //second line, third child
        getChildAt(4).measure(
                MeasureSpec.makeMeasureSpec(((width - 2 * dividerThickness) * (secondLineChild3WidthScale) / (2 * secondLineChild12WidthScale + secondLineChild3WidthScale) + 0.5f).toInt(),
                        MeasureSpec.EXACTLY),
                height1)
        // The height spec is ignored and height follows width alone. In the example the total is
        // 158 + 80 + 2 = 240.
        setMeasuredDimension(width, firstChildHeight + childHeight + dividerThickness)
        // The overlay was measured against the incoming specs, so it is re-measured here to this
        // final size.
        measureRoundRectView()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // After the FrameLayout pass, every child has been laid out at its measured size, so width
        // and height below already hold those sizes. The overlay keeps the position that pass gave
        // it.
        super.onLayout(changed, l, t, r, b)
        //first image
        val firstChild = getChildAt(0)
        firstChild.layout(0, 0, firstChild.width, firstChild.height)

        //second image
        val secondChild = getChildAt(1)
        secondChild.layout(
                firstChild.width + dividerThickness,
                0,
                firstChild.width + dividerThickness + secondChild.width,
                secondChild.height)

        //second line, first image
        val thirdLineChild = getChildAt(2)
        // The bottom row starts one divider below the top row's height, which is 160 in the
        // example.
        thirdLineChild.layout(0, firstChild.height + dividerThickness, thirdLineChild.width, firstChild.height + dividerThickness + thirdLineChild.height)

        //second line, second image
        val fourthLineChild = getChildAt(3)
        // The third child's width is used for the fourth child as well, because both were measured
        // with the same spec.
        fourthLineChild.layout(thirdLineChild.width + dividerThickness,
                firstChild.height + dividerThickness,
                thirdLineChild.width + dividerThickness + thirdLineChild.width,
                firstChild.height + dividerThickness + thirdLineChild.height)

        //second line, third image
        val fifthChild = getChildAt(4)
        // The last image starts after two equal widths and two dividers: 2 * 115 + 4 = 234 in the
        // example, ending at 335.
        fifthChild.layout(thirdLineChild.width * 2 + dividerThickness * 2,
                firstChild.height + dividerThickness,
                thirdLineChild.width * 2 + dividerThickness * 2 + fifthChild.width,
                firstChild.height + dividerThickness + fifthChild.height)
    }
}
