package cn.callalin.android.voyager.lib.business.route.chart.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The range slider over the chart: two handles pick a section as fractions of the width (0..1),
 * and a progress line marks where the user is, in green while on the route and red when off it.
 */
class ChartControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnProgressListener {
        fun onProgressChanged(start: Float, end: Float, pxStart: Float, pxEnd: Float)
    }

    private var listener: OnProgressListener? = null
    private var start = 0f
    private var end = 1f
    private var progress = -1f
    private var onRoute = true
    private var draggingStart: Boolean? = null
    private val shadePaint = Paint().apply { color = 0x3317D1C4 }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF3F414E.toInt(); strokeWidth = 2 * resources.displayMetrics.density }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2 * resources.displayMetrics.density }

    fun setOnProgressListener(listener: OnProgressListener?) {
        this.listener = listener
    }

    fun setProgress(rightFlag: Boolean, progress: Float) {
        onRoute = rightFlag
        this.progress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    fun update() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        canvas.drawRect(start * w, 0f, end * w, height.toFloat(), shadePaint)
        canvas.drawLine(start * w, 0f, start * w, height.toFloat(), handlePaint)
        canvas.drawLine(end * w, 0f, end * w, height.toFloat(), handlePaint)
        if (progress >= 0) {
            progressPaint.color = if (onRoute) 0xFF1DB954.toInt() else 0xFFFF2B00.toInt()
            canvas.drawLine(progress * w, 0f, progress * w, height.toFloat(), progressPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width == 0) return false
        val fraction = (event.x / width).coerceIn(0f, 1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                draggingStart = Math.abs(fraction - start) <= Math.abs(fraction - end)
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (draggingStart == true) start = Math.min(fraction, end) else if (draggingStart == false) end = Math.max(fraction, start)
                invalidate()
                listener?.onProgressChanged(start, end, start * width, end * width)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> draggingStart = null
        }
        return true
    }
}
