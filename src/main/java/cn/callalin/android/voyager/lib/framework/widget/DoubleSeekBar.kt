package cn.callalin.android.voyager.lib.framework.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Horizontal seek bar with two round thumbs over 0..max: the left one marks a start, the right one
 * an end. A drag moves whichever thumb is nearer the press.
 */
class DoubleSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnProgressListener {
        fun onLeftProgressChanged(progress: Int)
        fun onRightProgressChanged(progress: Int)
        fun onLeftReleased()
        fun onRightReleased()
    }

    private var listener: OnProgressListener? = null
    private var max = 100
    var leftProgress = 0
        private set
    var rightProgress = 100
        private set
    private var draggingLeft: Boolean? = null
    private val radius = 10 * resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFDEE3EA.toInt() }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF17D1C4.toInt() }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF3F414E.toInt() }

    /**
     * Puts the right thumb at the new max.
     */
    fun setMax(max: Int) {
        this.max = Math.max(1, max)
        rightProgress = this.max
        leftProgress = Math.min(leftProgress, rightProgress)
        invalidate()
    }

    fun setOnProgressListener(listener: OnProgressListener?) {
        this.listener = listener
    }

    fun setLeftProgress(progress: Int) {
        leftProgress = progress.coerceIn(0, max)
        invalidate()
    }

    fun setRightProgress(progress: Int) {
        rightProgress = progress.coerceIn(0, max)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize((radius * 3).toInt(), heightMeasureSpec))
    }

    private fun xOf(progress: Int): Float = radius + (width - 2 * radius) * progress / max

    private fun progressAt(x: Float): Int = Math.round((x - radius) / Math.max(1f, width - 2 * radius) * max).coerceIn(0, max)

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        canvas.drawRect(radius, cy - radius / 4, width - radius, cy + radius / 4, trackPaint)
        canvas.drawRect(xOf(leftProgress), cy - radius / 4, xOf(rightProgress), cy + radius / 4, rangePaint)
        canvas.drawCircle(xOf(leftProgress), cy, radius, thumbPaint)
        canvas.drawCircle(xOf(rightProgress), cy, radius, thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                draggingLeft = Math.abs(event.x - xOf(leftProgress)) <= Math.abs(event.x - xOf(rightProgress))
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val progress = if (draggingLeft == true) progressAt(event.x).coerceAtMost(rightProgress) else progressAt(event.x).coerceAtLeast(leftProgress)
                if (draggingLeft == true && progress != leftProgress) {
                    setLeftProgress(progress)
                    listener?.onLeftProgressChanged(progress)
                } else if (draggingLeft == false && progress != rightProgress) {
                    setRightProgress(progress)
                    listener?.onRightProgressChanged(progress)
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (draggingLeft == true) listener?.onLeftReleased() else if (draggingLeft == false) listener?.onRightReleased()
                draggingLeft = null
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
