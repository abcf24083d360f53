package cn.callalin.android.voyager.lib.business.route.share.image.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import cn.callalin.android.voyager.lib.common.DimenUtils
import cn.callalin.android.voyager.lib.business.route.share.video.RoutePoint

/**
 * Draws route points as one connected stroke, using each point's x and y directly as view
 * coordinates.
 */
class RouteTraceView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    private val points: MutableList<RoutePoint> = mutableListOf()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#ccf0f0f0")
        style = Paint.Style.STROKE
        strokeWidth = DimenUtils.dpToPx(2f)
    }
    /**
     * Reused across frames; onDraw resets it first so old segments never pile up.
     */
    private val path = Path()

    /**
     * Replaces the stored points and calls invalidate so onDraw redraws; an empty list draws
     * nothing.
     */
    fun setData(data: List<RoutePoint>) {
        points.clear()
        points.addAll(data)

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Connect the points in order into a single polyline
        path.reset()
        // The first point starts the path with moveTo; each later one adds a straight segment.
        var i = 0
        points.forEach {
            if (i++ == 0) {
                path.moveTo(it.x, it.y)
            } else {
                path.lineTo(it.x, it.y)
            }
        }

        canvas.drawPath(path, paint)
    }
}
