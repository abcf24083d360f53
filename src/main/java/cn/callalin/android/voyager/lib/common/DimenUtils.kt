package cn.callalin.android.voyager.lib.common

import android.content.res.Resources

/**
 * dp 换算为像素（浮点值，供画笔宽度等使用）
 */
object DimenUtils {

    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
