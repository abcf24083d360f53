package cn.callalin.android.voyager.lib.util

import android.graphics.Bitmap

/**
 * 图片模糊：对每个通道做两遍盒式模糊（先横后竖），半径越大越模糊
 */
object FastBlur {

    /**
     * Blurs into a copy unless canReuseInBitmap is true and the source is mutable. A radius below
     * 1 returns the bitmap unblurred.
     */
    @JvmStatic
    fun blur(sentBitmap: Bitmap, radius: Int, canReuseInBitmap: Boolean): Bitmap {
        val bitmap = if (canReuseInBitmap && sentBitmap.isMutable) sentBitmap else sentBitmap.copy(Bitmap.Config.ARGB_8888, true)
        if (radius < 1) {
            return bitmap
        }
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val temp = IntArray(w * h)
        boxBlur(pixels, temp, w, h, radius, 1, w)
        boxBlur(temp, pixels, h, w, radius, w, 1)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction: lines are
     * `lines` long, `step` apart in the array, and pixels in a line are `stride` apart.
     */
    private fun boxBlur(src: IntArray, dst: IntArray, length: Int, lines: Int, radius: Int, stride: Int, step: Int) {
        for (line in 0 until lines) {
            val base = line * step
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0
                val from = Math.max(0, i - radius)
                val to = Math.min(length - 1, i + radius)
                for (k in from..to) {
                    val c = src[base + k * stride]
                    a += c ushr 24; r += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; b += c and 0xFF
                }
                val n = to - from + 1
                dst[base + i * stride] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }
}
