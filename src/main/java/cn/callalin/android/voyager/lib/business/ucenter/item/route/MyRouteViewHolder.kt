/*
 * Holds references to the child views of one route list item, looked up once from itemView when
 * the holder is created, so binding code can fill the cover, labels, date, extra info, private
 * icon and trace area without searching again.
 */
package cn.callalin.android.voyager.lib.business.ucenter.item.route

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class MyRouteViewHolder(parent: ViewGroup?)
    : BaseViewHolder(parent) {
    override fun getLayoutId(): Int = R.layout.vyg__user_my_route_item
    /**
     * Each lookup is assigned to a non-null property, so if the layout lacks one of these ids the
     * holder fails at construction rather than at bind time.
     */
    val coverImage: ImageView = itemView.findViewById(R.id.img_rout_cover)
    val leftUpLabel: TextView = itemView.findViewById(R.id.tv_left_up_label)
    val nameText: TextView = itemView.findViewById(R.id.tv_rout_name)
    val dateText: TextView = itemView.findViewById(R.id.tv_rout_date)
    val extraInfoText: TextView = itemView.findViewById(R.id.tv_route_extra_info)
    val privateIcon: ImageView = itemView.findViewById(R.id.img_rout_private)
    val traceLayout: LinearLayout = itemView.findViewById(R.id.layout_trace)
}
