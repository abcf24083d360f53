/*
 * Holds a rectangle as four floats and converts it between 0..1 view coordinates and a -1..1 space
 * with the y axis flipped. It also converts to and from Android RectF. The conversion methods are
 * marked so fastjson leaves them out of the serialized output.
 */
package cn.callalin.android.voyager.lib.business.video.template

import android.graphics.RectF

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

class ImageROI(val left: Float, val top: Float, val right: Float, val bottom: Float) :
    Serializable {

    // Maps 0..1 view coordinates to -1..1 coordinates with the y axis flipped
    @JSONField(serialize = false)
    fun convertMSCoord(): ImageROI {
        // Example: left 0.25 becomes 0.25*2-1 = -0.5, and top 0.25 becomes 1-0.5 = 0.5.
        return ImageROI(
            left * 2 - 1,
            1 - top * 2,
            right * 2 - 1,
            1 - bottom * 2
        )
    }

    // Inverse of convertMSCoord
    @JSONField(serialize = false)
    fun covertViewCoord(): ImageROI {
        // Applying this after convertMSCoord returns the original values, e.g. top 0.5 gives
        // (1-0.5)/2 = 0.25.
        return ImageROI(
            (left + 1) / 2,
            (1 - top) / 2,
            (right + 1) / 2,
            (1 - bottom) / 2
        )
    }

    @JSONField(serialize = false)
    fun coverRectF(): RectF {
        return RectF(left, top, right, bottom)
    }

    companion object {
        const val ZOOM_OFFSET = 0.785f

        @JvmStatic
        fun coverFromRectF(rect: RectF): ImageROI {
            return ImageROI(rect.left, rect.top, rect.right, rect.bottom)
        }
    }
}
