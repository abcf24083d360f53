package cn.callalin.android.voyager.lib.util

/** dp to px, for Kotlin callers that write `1.5f.dpToPx()`. */
fun Float.dpToPx(): Float = DisplayUtils.dpToPx(this).toFloat()

fun Double.formatTwoDecimals(): String = FormatUtils.formatTwoDecimals(this)

fun Double.formatFixedDecimals(digits: Int): String = FormatUtils.formatFixedDecimals(this, digits)
