package cn.callalin.android.voyager.lib.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.view.View

/**
 * 把 View 画成位图（分享图片用），以及把位图裁成圆形
 */
object BitmapProcessor {

    /**
     * Draws the view at its current laid-out size.
     */
    @JvmStatic
    fun viewToBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(Math.max(1, view.width), Math.max(1, view.height), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    @JvmStatic
    fun fromView(view: View): Bitmap = viewToBitmap(view)

    @JvmStatic
    fun renderToBitmap(view: View): Bitmap = viewToBitmap(view)

    /**
     * A view inflated with no parent (a share card) is laid out first, at the width its layout
     * params give and its own wanted height. Null while the view has no size.
     */
    @JvmStatic
    fun captureView(view: View): Bitmap? {
        if (view.width <= 0 && view.parent == null && (view.layoutParams?.width ?: 0) > 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.layoutParams.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        return if (view.width <= 0 || view.height <= 0) null else viewToBitmap(view)
    }

    /**
     * For a view that was never laid out: it is measured at its own wanted size first.
     */
    @JvmStatic
    fun measureViewToBitmap(view: View): Bitmap {
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return viewToBitmap(view)
    }

    @JvmStatic
    fun round(bitmap: Bitmap): Bitmap = BitmapRounder.round(bitmap)

    object BitmapRounder {
        /**
         * The largest centred circle of the bitmap, transparent outside.
         */
        @JvmStatic
        fun round(bitmap: Bitmap): Bitmap {
            val size = Math.min(bitmap.width, bitmap.height)
            val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            val matrix = android.graphics.Matrix()
            matrix.setTranslate(-(bitmap.width - size) / 2f, -(bitmap.height - size) / 2f)
            shader.setLocalMatrix(matrix)
            paint.shader = shader
            Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint)
            return output
        }
    }
}
