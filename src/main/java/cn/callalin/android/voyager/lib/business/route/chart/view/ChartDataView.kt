package cn.callalin.android.voyager.lib.business.route.chart.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import cn.callalin.android.voyager.lib.business.route.chart.RouteChart

/**
 * Draws the altitude curve (between the route's lowest and highest altitude) and the speed curve
 * (from 0 to the route's top speed) across the width, one point after another.
 */
class ChartDataView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var data: RouteChart.ChartData? = null
    private var showAlt = true
    private var showSpeed = false
    private val altPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF17D1C4.toInt(); style = Paint.Style.STROKE; strokeWidth = 2 * resources.displayMetrics.density }
    private val speedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFF8A00.toInt(); style = Paint.Style.STROKE; strokeWidth = 2 * resources.displayMetrics.density }

    fun setData(data: RouteChart.ChartData, showAlt: Boolean, showSpeed: Boolean) {
        this.data = data
        this.showAlt = showAlt
        this.showSpeed = showSpeed
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val chart = data ?: return
        val points = chart.points ?: return
        if (points.size < 2) return
        if (showAlt) {
            drawCurve(canvas, points.map { it.alt }, chart.route.minAlt, chart.route.maxAlt, altPaint)
        }
        if (showSpeed) {
            drawCurve(canvas, points.map { it.speed.toDouble() }, 0.0, chart.route.maxSpeed.toDouble(), speedPaint)
        }
    }

    private fun drawCurve(canvas: Canvas, values: List<Double>, min: Double, max: Double, paint: Paint) {
        val range = if (max > min) max - min else 1.0
        val path = Path()
        values.forEachIndexed { i, value ->
            val x = width * i / (values.size - 1f)
            val y = (height - (value - min) / range * height).toFloat().coerceIn(0f, height.toFloat())
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, paint)
    }
}
