/*
 * Lists routes with cover, title, date, distance, type tag and a select icon, and keeps tap
 * selection to a single route. Each bind fills a row from its ChooseRouteViewModel and installs
 * two listeners: tapping the row opens the route detail, and tapping the select icon flips the
 * model's select flag. The adapter keeps selectedPosition in step with those flags, clearing and
 * refreshing the previously chosen row when a new one is picked. getSelectedRoute then reads the
 * result.
 */
package cn.callalin.android.voyager.lib.business.chooseroute

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.DateUtils

class ChooseRouteAdapter(val routeModels: List<ChooseRouteViewModel>) : RecyclerView.Adapter<ChooseRouteViewHolder>() {

    //选择的行程
    private var selectedPosition: Int = -1

    override fun onBindViewHolder(holder: ChooseRouteViewHolder, position: Int) {
        val model = routeModels[position]
        holder.itemView.findViewById<ImageView>(R.id.routeCoverIv).apply {
            RouteMediaHelper.loadImage(this,
                    R.drawable.vyg__route_cover_default,
                    model.vygRoute.cover)
        }
        holder.itemView.findViewById<TextView>(R.id.routeTitleTv).text = model.vygRoute.title
        holder.itemView.findViewById<TextView>(R.id.routeTimeTv).text = DateUtils.formatDate(model.vygRoute.createTime, "yyyy.MM.dd")
        // The distance is divided by 1000 and shown with two decimals plus "km", so 12345 becomes
        // "12.35km".
        val distanceText = "%.2f".format(model.vygRoute.distance / 1000f)
        // With zero points only the distance is shown; otherwise the point count is put in front,
        // such as "8个点 | 12.35km".
        if(model.vygRoute.pointCount == 0L) {
            holder.itemView.findViewById<TextView>(R.id.routeInfoTv).text = "${distanceText}km"
        } else {
            holder.itemView.findViewById<TextView>(R.id.routeInfoTv).text = "${model.vygRoute.pointCount}个点 | ${distanceText}km"
        }

        if(model.vygRoute.open) {
            holder.itemView.findViewById<ImageView>(R.id.routeSecretIv).visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.routeSecretIv).visibility = View.VISIBLE
        }

        // The icon reflects the model flag at bind time, so a row refreshed by notifyItemChanged
        // shows its cleared state.
        holder.itemView.findViewById<ImageView>(R.id.selectIv).setSelected(model.select)
        holder.itemView.findViewById<ImageView>(R.id.selectIv).setOnClickListener {
            model.select = !model.select
            holder.itemView.findViewById<ImageView>(R.id.selectIv).setSelected(model.select)
            //计算选择item position
            if(model.select) {
                // If another row was selected, its flag is cleared and that row is rebound so its
                // icon turns off. This keeps at most one row selected.
                if(selectedPosition > -1) {
                    routeModels[selectedPosition].select = false
                    notifyItemChanged(selectedPosition)
                }
                // adapterPosition is read at tap time rather than the bind-time position, so it
                // matches the row's current place in the adapter.
                selectedPosition = holder.adapterPosition
            } else {
                // Deselecting the current row leaves nothing selected.
                selectedPosition = -1
            }
        }

        // The cases are checked in order: imported recordings get 导入, plans from a recording get
        // 规划, and any other clip-sourced route gets 截取. Every other route hides the tag.
        if(model.vygRoute.type == VygRoute.TYPE_RECORD && model.vygRoute.sourceType == VygRoute.SOURCE_TYPE_IMPORT) {
            holder.itemView.findViewById<TextView>(R.id.routeTypeTv).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.routeTypeTv).text = "导入"
            holder.itemView.findViewById<TextView>(R.id.routeTypeTv).setBackgroundResource(R.drawable.vyg__shape_166df0_rbr18)
        } else if(model.vygRoute.type == VygRoute.TYPE_PLAN && model.vygRoute.sourceType == VygRoute.SOURCE_TYPE_RECORD) {
            holder.itemView.findViewById<TextView>(R.id.routeTypeTv).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.routeTypeTv).text = "规划"
            holder.itemView.findViewById<TextView>(R.id.routeTypeTv).setBackgroundResource(R.drawable.vyg__shape_ff2b00_rbr18)
        } else if(model.vygRoute.sourceType == VygRoute.SOURCE_TYPE_CLIP) {
            holder.itemView.findViewById<TextView>(R.id.routeTypeTv).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.routeTypeTv).text = "截取"
            holder.itemView.findViewById<TextView>(R.id.routeTypeTv).setBackgroundResource(R.drawable.vyg__shape_ff2b00_rbr18)
        } else {
            holder.itemView.findViewById<TextView>(R.id.routeTypeTv).visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            Navigator.openRouteDetail(model.vygRoute.rid, model.vygRoute.localId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseRouteViewHolder = ChooseRouteViewHolder(
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.vyg__moment_choose_route_item, parent, false))

    override fun getItemCount(): Int = routeModels.size

    /**
     * Returns null when nothing is selected; otherwise it returns the route at selectedPosition in
     * routeModels.
     */
    fun getSelectedRoute(): VygRoute? = if(selectedPosition == -1) null else routeModels[selectedPosition].vygRoute
}
