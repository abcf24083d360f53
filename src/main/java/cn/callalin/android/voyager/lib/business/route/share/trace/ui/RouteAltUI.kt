/*
 * Draws an altitude profile as a gradient-filled area under a line, and reveals it from left to
 * right as progress grows. setAltData stores the altitude range and a thinned copy of the track's
 * altitudes, and it clears the visible part. setProgress copies a prefix of those samples in
 * proportion to the track size. onDraw turns that prefix into points and paints the fill, then the
 * line, with one shared Paint. setAltData must run before setProgress, because the prefix length
 * divides by the track size it records.
 */
package cn.callalin.android.voyager.lib.business.route.share.trace.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.framework.model.VygGpsDetail
import cn.callalin.android.voyager.lib.util.DisplayUtils

/**
 * 轨迹海拔曲线 绘制View
 *
 */
class RouteAltUI @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs) {

    companion object {

        /**
         * Tracks with at least twice this many points are thinned to about this many samples;
         * shorter tracks keep every point.
         */
        private const val sampleCountLimit = 500
    }

    private var minAlt = 0
    private var maxAlt = 0

    /**
     * totalCount is the original track size and sampleCount is the number of kept samples; their
     * ratio converts progress into a sample count.
     */
    private var totalCount = 0
    private var sampleCount = 0

    private val altBottomMargin = DisplayUtils.dpToPx(8f)

    private val paint = Paint()
    private var lineColor = Color.parseColor("#797979")

    private var gradientStartColor = Color.parseColor("#00ffffff")
    private var gradientEndColor = Color.parseColor("#33ffffff")

    /**
     * allAlts holds every kept sample; visibleAlts is the prefix that is currently drawn.
     */
    private val allAlts = mutableListOf<Int>()
    private val visibleAlts = mutableListOf<Int>()

    fun setColors(gradientStartColor: Int, gradientEndColor: Int, lineColor: Int) {
        this.gradientStartColor = gradientStartColor
        this.gradientEndColor = gradientEndColor
        this.lineColor = lineColor
    }

    fun setAltData(minAlt: Int, maxAlt: Int, originList: MutableList<VygGpsDetail>) {

        this.minAlt = minAlt
        this.maxAlt = maxAlt
        this.totalCount = originList.size

        allAlts.clear()
        allAlts.addAll(extractAlts(originList))
        sampleCount = allAlts.size

        visibleAlts.clear()
        invalidate()
    }

    private fun extractAlts(originList: MutableList<VygGpsDetail>) : MutableList<Int> {
        return if (CollectionUtils.isNotEmpty(originList) &&
            originList.size >= sampleCountLimit * 2) {

            // The integer step keeps every step-th point, so 1234 points give step 2 and 617
            // samples, and the result can fall anywhere from 500 to 1000.
            val step = originList.size / sampleCountLimit
            return originList
                .filterIndexed { index, _ -> index % step == 0 }
                .map { it.alt.toInt() }
                .toMutableList()
        } else {
            originList.map { it.alt.toInt() }.toMutableList()
        }
    }

    fun setProgress(progress: Int) {

        visibleAlts.clear()
        // Progress counts track points, so it is rescaled to samples: with 617 samples out of 1234
        // points, progress 600 shows 617*600/1234 = 300 samples, and progress must stay within
        // 0..totalCount.
        visibleAlts.addAll(allAlts.subList(0, sampleCount * progress / totalCount))

        // An empty prefix also requests a redraw, so the previous curve is cleared.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (CollectionUtils.isEmpty(visibleAlts) || sampleCount == 0) {
            return
        }

        val pixels = buildPoints()

        drawFill(canvas, pixels)
        drawStroke(canvas, pixels)
    }

    private fun drawFill(canvas: Canvas, pixels: List<PointF>) {
        paint.isAntiAlias = true
        paint.strokeWidth = 0f

        // The gradient is vertical, with the start color at the bottom edge and the end color at
        // the top.
        val shader = LinearGradient(
            0f, height.toFloat(),
            0f, 0f,
            gradientStartColor, gradientEndColor,
            Shader.TileMode.REPEAT
        )
        paint.shader = shader

        // The area under the curve is intersected with the view bounds minus the last pixel row,
        // which clips anything outside them.
        val path = Path().apply {
            addRect(0f, 0f, width.toFloat(), height.toFloat() - 1, Path.Direction.CW)
        }
        val path1 = Path().apply {
            moveTo(0f, height.toFloat())
            pixels.forEach {
                lineTo(it.x, it.y)
            }
            // These lines close the shape straight down to the bottom and back to the left edge.
            lineTo(pixels.last().x, height.toFloat())
            lineTo(0f, height.toFloat())
        }
        path.op(path1, Path.Op.INTERSECT)
        canvas.drawPath(path, paint)
    }

    private fun drawStroke(canvas: Canvas, pixels: List<PointF>) {
        // This clears the gradient set by drawFill, since both methods share one Paint.
        paint.shader = null
        paint.isAntiAlias = true
        paint.color = lineColor
        paint.strokeWidth = 4f

        for (i in 0 until pixels.size) {
            if (i == pixels.size - 1) {
                break
            }
            val point = pixels[i]
            val point1 = pixels[i + 1]
            canvas.drawLine(point.x, point.y, point1.x, point1.y, paint)
        }
    }

    private fun getAltHeight() = height.toFloat() - altBottomMargin

    private fun buildPoints(): List<PointF> {
        // x spreads over the full sample count rather than the visible count, so a partial curve
        // covers only part of the width; y puts minAlt 8dp above the bottom and maxAlt at the top,
        // which needs maxAlt > minAlt.
        val xStep = this.width.toFloat() / sampleCount
        val yStep = getAltHeight() / (maxAlt - minAlt)
        return visibleAlts.mapIndexed { index, alt ->
            return@mapIndexed PointF().apply {
                x = index * xStep
                y = getAltHeight() - (alt - minAlt) * yStep
            }
        }
    }
}
