/*
 * Draws an image span so that the drawable's vertical middle matches the middle of the text's
 * ascent-to-descent band, rather than resting on the baseline.
 */
package cn.callalin.android.voyager.lib.framework.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

/***
 * 设置ImageSpan中图片的垂直对齐方式
 */
class CenteredImageSpan constructor(context: Context, drawableRes: Int) : ImageSpan(context, drawableRes) {

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        //  image to draw
        val b = drawable
        //  font metrics of text to be replaced
        val fontMetrics = paint.fontMetricsInt
        // With y as the baseline, the first term is the midpoint of the glyph band and the second
        // is half the drawable height, using integer division. For example, y=100, ascent=-40,
        // descent=10 and bounds.bottom=30 give 85-15=70, so the image spans 70 to 100.
        val transY = (y + fontMetrics.descent + y + fontMetrics.ascent) / 2 - b.bounds.bottom / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        b.draw(canvas)
        canvas.restore()
    }
}
