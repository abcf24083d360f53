package cn.callalin.android.voyager.lib.business.route.share.image.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Map marker icon with a text label beside it: on the left of the icon for a place east of the
 * map's centre, on the right otherwise, so the label points away from the route.
 */
class TextMarkerView(context: Context?) : LinearLayout(context) {

    private val iconIv = ImageView(context)
    private val titleTv = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        titleTv.setTextColor(Color.WHITE)
        titleTv.textSize = 12f
        titleTv.setShadowLayer(2f, 0f, 0f, Color.BLACK)
    }

    @JvmOverloads
    fun bindData(iconRes: Int, text: String?, isEast: Boolean, gap: Int = 0) {
        removeAllViews()
        iconIv.setImageResource(iconRes)
        titleTv.text = text
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        if (isEast) {
            params.rightMargin = gap
            addView(titleTv, params)
            addView(iconIv)
        } else {
            params.leftMargin = gap
            addView(iconIv)
            addView(titleTv, params)
        }
    }
}
