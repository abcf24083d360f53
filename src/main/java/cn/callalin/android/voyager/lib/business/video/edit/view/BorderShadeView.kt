/*
 * Dims the whole view and leaves a clear window in the centre, outlined by a thin white border.
 * The window is 16:9, or 9:16 when vertical is true. updateFrame works out the window from the
 * current width and height and caches it in frameWidth, frameHeight and frameRect. It runs on
 * every size change and whenever vertical is set, and onDraw only reads those cached values.
 * getFrameSize gives callers the same window dimensions that are drawn.
 */
package cn.callalin.android.voyager.lib.business.video.edit.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils

class BorderShadeView(
        context: Context?,
        attrs: AttributeSet?
) : View(context, attrs) {

    private var frameWidth = 0
    private var frameHeight = 0

    fun getFrameSize(): Pair<Int, Int> {
        return Pair(frameWidth, frameHeight)
    }

    /**
     * The setter and size changes both call updateFrame, so the frame follows either one.
     */
    var vertical: Boolean = false
        set(value) {
            field = value
            updateFrame()
            invalidate()
        }

    /**
     * The alpha byte bf is 191 of 255, so the shade is about 75% opaque.
     */
    private val shadowColor = "#bf000000"
    private val borderColor = "#ffffff"
    private val borderWidth = DisplayUtils.dpToPx(1f).toFloat()
    private val frameRect = RectF()
    val paint = Paint()

    private fun updateFrame() {
        // The padding is 20dp on each side, so only the fitted axis shrinks by 40dp and the other
        // axis is derived from it. For example, if 20dp is 60px and the view is 1080 wide and
        // horizontal, then frameWidth is 960 and frameHeight is 960*9/16 = 540. Vertical with a
        // height of 1920 gives frameHeight 1800 and frameWidth 1012, because integer division
        // truncates.
        val padding = DisplayUtils.dpToPx(20f) * 2
        if (vertical) {
            frameHeight = height - padding
            frameWidth = frameHeight * 9 / 16
        } else {
            frameWidth = width - padding
            frameHeight = frameWidth * 9 / 16
        }
        // The window is centred with integer division, so with the numbers above left =
        // (1080-960)/2 = 60.
        frameRect.left = ((width - frameWidth) / 2).toFloat()
        frameRect.top = ((height - frameHeight) / 2).toFloat()
        frameRect.right = frameRect.left + frameWidth
        frameRect.bottom = frameRect.top + frameHeight
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateFrame()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        LogUtils.error("BorderShadeView", "onDraw()")
        // If vertical is set before layout, width and height are still 0, so the frame comes out
        // negative and nothing is drawn until onSizeChanged recomputes it.
        if (frameWidth <= 0 || frameHeight <= 0) {
            return
        }

        LogUtils.error("BorderShadeView", "onDraw() frameWidth=$frameWidth, frameHeight=$frameHeight")
        // 绘制半透明阴影区域
        paint.color = Color.parseColor(shadowColor)
        // The same Paint is used for both the fill and the stroke passes, so its style and stroke
        // width must be reset before each one.
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        val path = Path().apply {
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            val innerPath = Path().apply {
                addRect(frameRect, Path.Direction.CW)
            }
            // Subtracting the frame from the full rect leaves a hole, so the window stays fully
            // transparent rather than being painted over.
            op(innerPath, Path.Op.DIFFERENCE)
        }
        canvas.drawPath(path, paint)

        // 绘制边框
        paint.color = Color.parseColor(borderColor)
        paint.style = Paint.Style.STROKE
        // The stroke is centred on frameRect's edges, so half of its width falls inside the
        // window.
        paint.strokeWidth = borderWidth
        canvas.drawRect(frameRect, paint)
    }
}
