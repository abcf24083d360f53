/*
 * Draws a horizontal slider whose drag range covers levels 3 to 19 on a 20-segment scale, and
 * reports the chosen level to a listener. onSizeChanged derives the track geometry and the thumb's
 * allowed x range, then places the thumb at the default level. onDraw paints the track, ticks,
 * filled part, thumb and a "1-N" label from that state, using one shared Paint. A drag that starts
 * on the thumb moves currentX within minX..maxX and updates currentLevel by rounding. On release
 * the thumb snaps to that level's tick and the listener is told.
 */
package cn.callalin.android.voyager.lib.business.offline.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.route.FontCache
import cn.callalin.android.voyager.lib.util.DisplayUtils

class ChooseLevelView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var viewWidth = 0
    private var viewHeight = 0
    private var trackWidth = 0f
    /**
     * Ticks run 0..levelCount, so 21 tick marks are drawn; level n sits at leftMargin + n *
     * trackWidth / 20.
     */
    private val levelCount = 20                                                         // 划分为20段
    private val maxLevel = levelCount - 1                                               // 最大档位
    private val minLevel = 3                                                            // 最小档位
    private val defaultLevel = 15                                                       // 默认选择档位

    /**
     * Starts at 15, but onSizeChanged overwrites it with defaultLevel anyway.
     */
    private var currentLevel = 15                                                       // 当前选择档位
    private var currentX = 0f                                                           // 当前移动的X
    /**
     * Assigned in onSizeChanged; onDraw reads it without a check.
     */
    private lateinit var trackRect: RectF                                               // 进度条矩形
    /**
     * minX and maxX are the x of the level 3 and level 19 ticks. setCurrentX clamps to them but
     * setLevel does not, so a caller can place the thumb outside this range.
     */
    private var minX = 0f                                                               // 滑块可进行移动的起始x坐标
    private var maxX = 0f                                                               // 滑块可进行移动的终点x坐标

    private val strokeWidth = DisplayUtils.dpToPx(2F)
    private val smallPadding = DisplayUtils.dpToPx(4F)
    private val smallGap = DisplayUtils.dpToPx(6F)

    private val tickLength = DisplayUtils.dpToPx(10F)                                   // 刻度的高度
    private val labelTop = DisplayUtils.dpToPx(16F)                               // 提示文字框的top坐标
    private val longTickLength = DisplayUtils.dpToPx(18F)                               // 长刻度的高度
    private val labelHeight = DisplayUtils.dpToPx(24F)                            // 提示文字框的高度
    private val leftMargin = DisplayUtils.dpToPx(33F)                                   // 进度条距离View左边的距离
    private val rightMargin = DisplayUtils.dpToPx(36F)                                  // 进度条距离View右边的距离
    /**
     * thumbTop also bounds the vertical hit test in isThumbHit.
     */
    private val thumbTop = DisplayUtils.dpToPx(46F)                                     // thumb的top坐标
    private val trackTop = DisplayUtils.dpToPx(57F)                               // 进度条的top坐标
    private val scaleTop = DisplayUtils.dpToPx(84F)                               // 刻度的top坐标


    private val paint = Paint()

    /**
     * Decoded once per view. Its width centers it on currentX, and its width and height define the
     * touch target.
     */
    private val thumbBitmap: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.vyg__offline_download_bar)

    /**
     * Filled part of the track, from the left end to the thumb center, with the same height as
     * trackRect.
     */
    private fun getSelectRect(): RectF {
        return RectF(leftMargin.toFloat(), trackTop.toFloat(), currentX, (trackTop + smallGap).toFloat())
    }

    /**
     * The gradient spans exactly the filled part, so its colors stretch as the thumb moves; a new
     * shader is built on each draw.
     */
    private fun getShader(): LinearGradient {
        return LinearGradient(leftMargin.toFloat(), trackTop.toFloat(), currentX, trackTop.toFloat(), Color.parseColor("#918799"), Color.parseColor("#584F60"), Shader.TileMode.MIRROR)
    }

    /**
     * The width comes from paint.measureText, so this must run after onDraw sets the label text
     * size and typeface. The box is the text width plus smallGap on each side, centered on
     * currentX.
     */
    private fun getTextBgRect(): RectF {
        val id = "1-$currentLevel"
        val textWidth = paint.measureText(id) + 2 * smallGap               // 图标文字背景的宽度
        return RectF(currentX - textWidth / 2, labelTop.toFloat(), currentX + textWidth / 2, (labelTop + labelHeight).toFloat())
    }

    /**
     * Ignores the parent's specs: the view is always exactly the screen width by 150dp.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(150F), View.MeasureSpec.EXACTLY))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        trackWidth = (viewWidth - leftMargin - rightMargin).toFloat()
        trackRect = RectF(leftMargin.toFloat(), trackTop.toFloat(), (viewWidth - rightMargin).toFloat(), (trackTop + smallGap).toFloat())
        // Example: leftMargin 99px and rightMargin 108px on a 1080px view give trackWidth 873,
        // minX 99 + 3*873/20 = 229.95 and maxX 99 + 19*873/20 = 928.35.
        minX = leftMargin + (minLevel * trackWidth) / levelCount
        maxX = leftMargin + (maxLevel * trackWidth) / levelCount
        // This also overwrites any level set through setLevel before the view was sized.
        setLevel(defaultLevel, false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 1. 刻度 + 刻度数字 + 横线
        // 画线
        paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG
        // This first section does not reset paint, so it inherits the previous frame's label text
        // settings; only the color is set before the track background is drawn.
        paint.color = Color.parseColor("#D1D8DE")
        canvas.drawRect(trackRect, paint)

        // 画刻度
        for (i in 0..levelCount) {
            // This local currentX is the tick's x and shadows the thumb field inside the loop.
            val currentX = i * trackWidth / levelCount + leftMargin
            // Every fifth tick (0, 5, 10, 15, 20) is long and labeled. The two end labels use the
            // pale track color and the inner ones a darker grey. i = 0 comes first, so strokeWidth
            // is set before any line is drawn.
            val scaleHeight: Float = if (i % 5 == 0) {
                if (i == 0 || i == levelCount) {
                    paint.color = Color.parseColor("#D1D8DE")
                } else {
                    paint.color = Color.parseColor("#86939E")
                }
                paint.strokeWidth = strokeWidth.toFloat()
                paint.textSize = DisplayUtils.spToPx(20F).toFloat()
                paint.typeface = FontCache.getDinFont(context)
                paint.style = Paint.Style.FILL
                val width = paint.measureText(i.toString())
                val fontMetrics = paint.fontMetrics
                // The number sits below the long tick. Adding |leading| + |ascent| to that top
                // edge gives the baseline, since ascent is negative.
                canvas.drawText(i.toString(), currentX - width / 2,
                        scaleTop + longTickLength + smallPadding + Math.abs(fontMetrics.leading) + Math.abs(fontMetrics.ascent), paint)
                longTickLength.toFloat()
            } else {
                paint.color = Color.parseColor("#BCBFC3")
                paint.strokeWidth = strokeWidth / 2f
                tickLength.toFloat()
            }
            canvas.drawLine(currentX, scaleTop.toFloat(), currentX, scaleTop + scaleHeight, paint)
        }

        // 2. 滑块选择
        paint.reset()
        // reset clears the text, stroke and color state left by the tick loop before the gradient
        // fill is drawn.
        paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG
        paint.shader = getShader()
        canvas.drawRect(getSelectRect(), paint)

        // 3. 滑块
        paint.reset()
        // Resetting again drops the gradient shader, so the bitmap is drawn without it.
        paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG
        canvas.drawBitmap(thumbBitmap, currentX - thumbBitmap.width / 2, thumbTop.toFloat(), paint)

        // 4. 滑块选择器文字
        paint.reset()
        paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG

        paint.textSize = DisplayUtils.spToPx(20F).toFloat()
        paint.typeface = FontCache.getDinFont(context)

        // 文字背景
        paint.color = Color.parseColor("#99000000")
        // The corner radius reuses strokeWidth (2dp).
        canvas.drawRoundRect(getTextBgRect(), strokeWidth.toFloat(), strokeWidth.toFloat(), paint)

        // 文字
        val id = "1-$currentLevel"
        val textWidth = paint.measureText(id)
        val fontMetrics = paint.fontMetrics
        paint.color = Color.parseColor("#FFFFFF")
        // Shadows the field: this is the text's left edge, half its width left of the thumb
        // center, so the text and its box share a center.
        val currentX = currentX - textWidth / 2
        // The baseline is padded smallPadding below labelTop, using the same leading + ascent rule
        // as the tick labels.
        val baseline = labelTop + smallPadding + Math.abs(fontMetrics.leading) + Math.abs(fontMetrics.ascent)
        canvas.drawText(id, currentX, baseline, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // DOWN is consumed only on a thumb hit, so a gesture starting elsewhere gets no later
            // MOVE or UP here, and tapping the track does not move the thumb.
            MotionEvent.ACTION_DOWN -> return isThumbHit(event)
            MotionEvent.ACTION_MOVE -> {
                // During a drag currentX follows the finger within minX..maxX; currentLevel is
                // recomputed but not snapped until release.
                setCurrentX(event.x)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                setLevel(currentLevel, true)                // 吸附到相应刻度
                // The listener is called on every release, even when the level did not change.
                listener?.onLevelSelected(currentLevel)
            }
        }
        return super.onTouchEvent(event)
    }


    /**
     * 判断滑块是否被触摸
     */
    private fun isThumbHit(event: MotionEvent): Boolean {
        val downX = event.x
        val downY = event.y
        // Strict bounds: x within half the bitmap width of currentX, and y between thumbTop and
        // thumbTop plus the bitmap height. Touches exactly on an edge miss.
        return downX > currentX - thumbBitmap.width / 2 &&
                downX < currentX + thumbBitmap.width / 2 &&
                downY > thumbTop && downY < thumbTop + thumbBitmap.height
    }

    /**
     * 设置当前的x坐标
     */
    private fun setCurrentX(x: Float) {
        currentX = x
        // 限制范围
        if (currentX < minX) {
            currentX = minX
        }
        if (currentX > maxX) {
            currentX = maxX
        }
        // Example with leftMargin 99 and trackWidth 873: x = 549 gives (450*20)/873 = 10.31,
        // rounded to level 10. The clamp above keeps the result within 3..19.
        currentLevel = Math.round(((currentX - leftMargin) * levelCount) / trackWidth)
    }

    /**
     * 设置当前位置
     */
    fun setLevel(level: Int, redraw: Boolean) {
        // level is not range-checked. Before onSizeChanged trackWidth is 0, so currentX lands on
        // leftMargin. Example: level 10 with leftMargin 99 and trackWidth 873 gives x = 535.5.
        currentLevel = level
        currentX = (leftMargin + (currentLevel * trackWidth) / levelCount).toFloat()
        if (redraw) {
            invalidate()
        }
    }

    /**
     * Holds only one listener; setListener replaces any earlier one.
     */
    private var listener: OnLevelSelectedListener? = null
    fun setListener(listener: OnLevelSelectedListener) {
        this.listener = listener
    }

    interface OnLevelSelectedListener {

        /**
         * 选择了某个等级
         */
        fun onLevelSelected(level: Int)
    }
}
