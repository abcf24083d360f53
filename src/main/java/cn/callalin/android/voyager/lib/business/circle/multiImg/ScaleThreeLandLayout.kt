/*
 * Custom container that lays out three images: one large tile on the left and two stacked tiles on
 * the right, with dividerWidth between them. onMeasure splits the given width between the two
 * columns in the ratio firstChildWidthScale to secondChildWidthScale. It takes the total height
 * from the first tile's 160:231 height-to-width ratio and splits that height between the
 * right-hand tiles. onLayout then places the children at their measured positions. It expects at
 * least three children and reads no attributes.
 */
package cn.callalin.android.voyager.lib.business.circle.multiImg

import android.content.Context
import android.util.AttributeSet
import cn.callalin.android.voyager.lib.util.DisplayUtils

/**
 * 复杂的多图样式布局，只处理三张图片的显示
 */
class ScaleThreeLandLayout : MultiImgContainer {

    /**
     * Gap in pixels between the two columns and between the two right-hand tiles.
     */
    var dividerWidth: Int = DisplayUtils.dpToPx(2f)

    /**
     * 第一张图片的宽度缩放比例
     */
    var firstChildWidthScale: Float = 231f

    /**
     * 第一张图片的高度缩放比例
     */
    var firstChildHeightScale: Float = 160f

    /**
     * 第二张图片的宽度缩放比例
     */
    var secondChildWidthScale: Float = 102f

    constructor(context: Context): super(context) {
        setup(context, null, 0, 0)
    }

    constructor(context: Context, attrSet: AttributeSet): super(context, attrSet) {
        setup(context, attrSet, 0, 0)
    }

    constructor(context: Context, attrSet: AttributeSet, defStyle: Int): super(context, attrSet, defStyle) {
        setup(context, attrSet, defStyle, 0)
    }

    private fun setup(context: Context, attrSet: AttributeSet?, defStyle: Int, defStyleRef: Int) {
        // 不读取自定义属性
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)

        // Example with parentWidth 1000 and dividerWidth 4: the first width is 996 * 231 / 333 +
        // 0.5, giving 691. The second width is 1000 - 691 - 4 = 305. The height is 691 * 160 / 231
        // + 0.5, giving 479.
        val firstChildWidth = ((parentWidth - dividerWidth) * firstChildWidthScale / (firstChildWidthScale + secondChildWidthScale) + 0.5f).toInt()
        val secondChildWidth = parentWidth - firstChildWidth - dividerWidth
        val height = (firstChildWidth * firstChildHeightScale / firstChildWidthScale + 0.5f).toInt()
        // (height - dividerWidth) / 2 is integer division, so adding 0.5 does not round: 475 / 2
        // gives 237. The third tile takes the remaining 479 - 4 - 237 = 238, so the column adds up
        // to height exactly.
        val secondChildHeight = ((height - dividerWidth) / 2 + 0.5f).toInt()

        getChildAt(0).let {
            it.measure(
                    MeasureSpec.makeMeasureSpec(firstChildWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
        getChildAt(1).let {
            it.measure(
                    MeasureSpec.makeMeasureSpec(secondChildWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(secondChildHeight, MeasureSpec.EXACTLY)
            )
        }
        getChildAt(2).let {
            it.measure(
                    MeasureSpec.makeMeasureSpec(secondChildWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - dividerWidth - secondChildHeight, MeasureSpec.EXACTLY)
            )
        }

        setMeasuredDimension(parentWidth, height)
        // Called once this view's own measured size has been set.
        measureRoundRectView()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val firstChild = getChildAt(0)
        firstChild.layout(0, 0, firstChild.measuredWidth, firstChild.measuredHeight)

        val secondChild = getChildAt(1)
        secondChild.layout(
                firstChild.measuredWidth + dividerWidth,
                0,
                firstChild.measuredWidth + dividerWidth + secondChild.measuredWidth,
                secondChild.measuredHeight
        )

        // The third tile's position reads the laid-out width and height of the first two tiles,
        // which are set only by their layout calls above, so this step must stay last.
        val thirdChild = getChildAt(2)
        thirdChild.layout(
                firstChild.width + dividerWidth,
                secondChild.height + dividerWidth,
                firstChild.width + dividerWidth + thirdChild.width,
                secondChild.height + dividerWidth + thirdChild.height
        )
    }
}
