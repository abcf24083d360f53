/*
 * Draws a pill-shaped horizontal progress bar. A solid track spans the full width, and a gradient
 * bar on top is as wide as progress times the measured width. setProgress and setProgressStatus
 * store state and invalidate, and onDraw paints the track and then the bar. Both use one shared
 * Paint, so the track step clears the shader and the bar step sets a fresh one. Below Lollipop,
 * both shapes are drawn as plain rectangles.
 */
package cn.callalin.android.voyager.lib.framework.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import cn.callalin.android.voyager.lib.R

class ProgressView(context: Context, attrs: AttributeSet?)
    : View(context, attrs) {

    enum class ProgressStatus {
        PROGRESS,
        PAUSING,
        COMPLETE
    }

    private val paint = Paint()
    /**
     * Fraction of the width to fill, used as given without clamping. For example, 0.5 on a 200px
     * view fills 100px.
     */
    private var progress: Double = 0.0
    private var status = ProgressStatus.PROGRESS

    /**
     * Track color, taken from the bg_default attribute or, if that is absent, the divider line
     * color resource.
     */
    private var backgroundColor: Int = 0

    init {
        paint.isAntiAlias = true
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.vyg__Progress, 0, 0)
        backgroundColor = typedArray.getColor(R.styleable.vyg__Progress_bg_default,
                        ContextCompat.getColor(context, R.color.vyg__divider_line_color))
        typedArray.recycle()
    }

    fun setProgress(progress: Double) {
        this.progress = progress
        invalidate()
    }

    fun setProgressStatus(status: ProgressStatus) {
        this.status = status
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackground(canvas)
        drawProgress(canvas)
    }

    private fun drawBackground(canvas: Canvas) {
        paint.color = backgroundColor
        // Clears the gradient left over from the previous drawProgress, which would otherwise
        // override the solid track color.
        paint.shader = null
        // Half the height as the corner radius makes the ends fully round. Integer division means
        // a 25px height yields 12.
        val roundRadius = measuredHeight / 2
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> canvas.drawRoundRect(
                0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(),
                roundRadius.toFloat(), roundRadius.toFloat(), paint
            )
            else -> canvas.drawRect(
                0f, 0f,
                measuredWidth.toFloat(),
                measuredHeight.toFloat(), paint
            )
        }
    }

    private fun drawProgress(canvas: Canvas) {
        paint.shader = getProgressColor()
        val progressWidth = measuredWidth * progress
        val roundRadius = measuredHeight / 2
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> canvas.drawRoundRect(
                0f, 0f, progressWidth.toFloat(), measuredHeight.toFloat(),
                roundRadius.toFloat(), roundRadius.toFloat(), paint
            )
            else -> canvas.drawRect(
                0f, 0f,
                progressWidth.toFloat(), measuredHeight.toFloat(),
                paint
            )
        }
    }

    /**
     * A new gradient is built on every draw, running from x=0 to the current fill width so the end
     * color always lands at the bar's right end. PROGRESS and COMPLETE share one color pair, and
     * PAUSING uses the other.
     */
    private fun getProgressColor(): LinearGradient {
        val progressWidth = measuredWidth * progress
        val shader: LinearGradient
        when (status) {
            ProgressStatus.PROGRESS, ProgressStatus.COMPLETE -> {
                val startColor = Color.parseColor("#FFAB7A")
                val endColor = Color.parseColor("#FF3140")
                shader = LinearGradient(0f, 0f, progressWidth.toFloat(),
                        measuredHeight.toFloat(), startColor, endColor, Shader.TileMode.CLAMP)
            }
            ProgressStatus.PAUSING -> {
                val startColor = Color.parseColor("#525960")
                val endColor = Color.parseColor("#323641")
                shader = LinearGradient(0f, 0f, progressWidth.toFloat(),
                        measuredHeight.toFloat(), startColor, endColor, Shader.TileMode.CLAMP)
            }
        }
        return shader
    }
}
