/*
 * Bubble view for map markers: the constructor inflates its layout into itself and stacks the
 * children vertically and centred, and setDistance then puts text into it.
 */
package cn.callalin.android.voyager.lib.business.home.measure

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.voyager.lib.R

class DistanceMarkerView : LinearLayout {
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.vyg__map_distance_marker_view, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * Writes the given text into the infoTv view of the inflated layout.
     */
    fun setDistance(msg: String) {
        findViewById<TextView>(R.id.infoTv).setText(msg)
    }
}
