/*
 * Holds one month row; the adapter fills timeText right after constructing it.
 */
package cn.callalin.android.voyager.lib.business.route.save

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

class MonthViewHolder : RecyclerView.ViewHolder {
    /**
     * Null until the adapter assigns the tvRouteTime view in onCreateViewHolder.
     */
    var timeText: TextView? = null

    constructor(itemView: View) : super(itemView)

}
