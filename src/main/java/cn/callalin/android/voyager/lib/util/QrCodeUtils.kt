package cn.callalin.android.voyager.lib.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * 二维码图片：内容编码为 size x size 的位图，可在中间叠加图标
 */
object QrCodeUtils {

    @JvmStatic
    fun createQrCode(content: String, size: Int): Bitmap? {
        return createRectQrBitmap(content, size, 0xFF000000.toInt(), 0xFFFFFFFF.toInt(), null)
    }

    /**
     * A logo, when given, covers the middle fifth of the code; the high error correction level
     * keeps such a code readable. Returns null when the content can't be encoded.
     */
    @JvmStatic
    fun createRectQrBitmap(content: String, size: Int, fgColor: Int, bgColor: Int, logoBitmap: Bitmap?): Bitmap? {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 1)
        val matrix = try {
            QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        } catch (e: Exception) {
            return null
        }
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            for (x in 0 until size) {
                pixels[y * size + x] = if (matrix.get(x, y)) fgColor else bgColor
            }
        }
        val bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
        if (logoBitmap != null) {
            val logoSize = size / 5
            val left = (size - logoSize) / 2
            Canvas(bitmap).drawBitmap(logoBitmap, null, Rect(left, left, left + logoSize, left + logoSize), null)
        }
        return bitmap
    }
}
