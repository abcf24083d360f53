/*
 * Draws outlined text. A second TextView, built from the same attributes, paints only glyph
 * outlines in the stroke color and is drawn under this view's own text. Its text, layout params,
 * measurement and bounds are copied from this view in the matching overrides, so the outline
 * tracks the filled text.
 */
package cn.callalin.android.voyager.lib.framework.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.dpToPx

class StrokeTextView(context: Context, attrs: AttributeSet)
    : AppCompatTextView(context, attrs) {

    /**
     * This view is never added to a hierarchy; it is measured, laid out and drawn only through
     * this view's overrides.
     */
    private val textView = TextView(context, attrs)
    private var strokeColor: Int = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView, 0, 0).apply {
            strokeColor = getColor(R.styleable.StrokeTextView_stroke_color, Color.BLACK)
            recycle()
        }
        textView.paint.apply {
            // A 1.5dp line in STROKE style makes the inner copy render outlines instead of filled
            // glyphs.
            strokeWidth = 1.5f.dpToPx()
            style = Paint.Style.STROKE
        }
        textView.setTextColor(strokeColor)
        // Gravity is copied once here, so later changes to this view's gravity do not reach the
        // outline.
        textView.gravity = this.gravity
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams) {
        super.setLayoutParams(params)
        textView.layoutParams = params
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val textViewText = textView.text
        // Text is copied only when it differs, and a redraw is then posted so the outline catches
        // up.
        if (textViewText == null || textViewText != text) {
            textView.text = text
            postInvalidate()
        }
        textView.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        textView.layout(left, top, right, bottom)
    }

    override fun onDraw(canvas: Canvas) {
        // The outline is drawn first and the normal fill on top, so the fill covers the inner half
        // of the stroke.
        textView.draw(canvas)
        super.onDraw(canvas)
    }
}
