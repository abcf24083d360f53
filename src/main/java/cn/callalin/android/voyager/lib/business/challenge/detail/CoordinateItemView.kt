/*
 * Wraps one inflated coordinate page and fills it from a ReferCoordinate: the title, the poi's
 * address and formatted lat/lng, and a click that opens the map display for that poi.
 * CoordinatePagerAdapter creates and reuses these wrappers, so bind rewrites every field each
 * time.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.challenge.ReferCoordinate
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.util.FormatUtils
import java.io.Serializable

/**
 * 坐标点 itemView
 */
class CoordinateItemView {

    var itemView: View? = null

    /**
     * container supplies the context and serves as the inflate parent without attaching; position
     * does not affect the inflated view.
     */
    constructor(container: ViewGroup, position: Int) {
        itemView = LayoutInflater.from(container.context)
                .inflate(R.layout.vyg__challenge_refer_coor_item, container, false)
    }

    /**
     * Leaves itemView null; because bind dereferences itemView with !!, it must be assigned before
     * binding.
     */
    constructor()

    fun bind(container: ViewGroup, coor: ReferCoordinate, position: Int) {
        itemView!!.findViewById<TextView>(R.id.tvSection).text = coor.title
        // Without a poi, the address and location fields are cleared.
        coor.poi?.let {
            itemView!!.findViewById<TextView>(R.id.tvAddress).text = it.address
            itemView!!.findViewById<TextView>(R.id.tvLocation).text = FormatUtils.formatCoordinates(it.lat, it.lng)
        } ?: run {
            itemView!!.findViewById<TextView>(R.id.tvAddress).text = ""
            itemView!!.findViewById<TextView>(R.id.tvLocation).text = ""
        }

        // A new listener is set on each bind, replacing the one left from an earlier coordinate
        // when the wrapper is reused.
        itemView!!.setOnClickListener(CoordinateClickListener(coor))
    }

    class CoordinateClickListener(private val coordinate: ReferCoordinate) : View.OnClickListener {
        override fun onClick(v: View?) {
            // A coordinate without a poi passes null to openMapDisplay.
            PageNavigator.openMapDisplay(coordinate.poi as Serializable?)
        }
    }
}
