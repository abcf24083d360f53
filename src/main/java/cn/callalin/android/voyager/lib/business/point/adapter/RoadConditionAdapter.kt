/*
 * Shows road conditions as chips that can be tapped, with at most one selected and only the first
 * eight visible. The list is copied into the adapter's own ArrayList, but the elements are the
 * caller's objects, so isSelected changes are visible outside. A tap toggles the selection and
 * reports the result to the listener, and clearSelection resets every entry.
 */
package cn.callalin.android.voyager.lib.business.point.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.model.VygRoadCondition

import kotlin.math.min

class RoadConditionAdapter(conditions: List<VygRoadCondition>, private val listener: OnRoadConditionSelectListener?): RecyclerView.Adapter<RoadConditionAdapter.RoadConditionViewHolder>() {

    private val conditions = ArrayList<VygRoadCondition>().apply { addAll(conditions) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoadConditionViewHolder {
        // With a null parent the root layout params in the XML are not applied.
        return RoadConditionViewHolder(
                View.inflate(parent.context, R.layout.vyg__road_condition_item, null)
        )
    }

    override fun getItemCount(): Int {
        // For example, the twelve default signs show as eight chips; the hidden entries are still
        // cleared by taps and by clearSelection but cannot be chosen.
        return min(8, conditions.size)
    }

    fun clearSelection() {
        for (item in conditions) {
            item.isSelected = false
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RoadConditionViewHolder, position: Int) {
        // Both branches set the background and text colour because holders are reused.
        if (conditions[position].isSelected) {
            holder.itemView.findViewById<TextView>(R.id.roadConditionTv).setBackgroundResource(R.drawable.vyg__shape_ff3140_ffab7a_r100)
            holder.itemView.findViewById<TextView>(R.id.roadConditionTv).setTextColor(Color.WHITE)
        } else {
            holder.itemView.findViewById<TextView>(R.id.roadConditionTv).setBackgroundResource(R.drawable.vyg__shape_f3f6fa_r16)
            holder.itemView.findViewById<TextView>(R.id.roadConditionTv).setTextColor(Color.parseColor("#363A3E"))
        }
        holder.itemView.findViewById<TextView>(R.id.roadConditionTv).text = conditions[position].signName


        holder.itemView.setOnClickListener {
            // Tapping the selected chip deselects it and reports null; tapping another clears all
            // entries, hidden ones included, and needs a full refresh so the previously selected
            // chip redraws.
            if (conditions[position].isSelected) {
                conditions[position].isSelected = false
                notifyItemChanged(position)
                listener?.onSelected(null)
            } else {
                for (condition in conditions) {
                    condition.isSelected = false
                }
                conditions[position].isSelected = true
                notifyDataSetChanged()

                listener?.onSelected(conditions[position])
            }
        }
    }

    class RoadConditionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnRoadConditionSelectListener {
        fun onSelected(condition: VygRoadCondition?)
    }
}
