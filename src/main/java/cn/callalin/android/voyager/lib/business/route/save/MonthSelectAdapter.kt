/*
 * Backs a grid or list of twelve month toggles for saving a route. Its state lives in months, one
 * entry per month from 1 to 12. Callers can preset it with selectMonths, selectAll or
 * clearSelection; none of these calls the listener. A user tap flips one month and reports whether
 * all twelve are now selected, and getSelectedMonths reads the result back.
 */
package cn.callalin.android.voyager.lib.business.route.save

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R

class MonthSelectAdapter : RecyclerView.Adapter<MonthViewHolder>() {

    /**
     * Fixed at twelve entries, so position i always holds month i + 1.
     */
    val months: MutableList<RouteSaveState>

    /**
     * Must be assigned before the first tap, or the click handler throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onMouthItemChangeListener: RouteSaveCallback

    init {
        months = mutableListOf()
        for (i in 1..12) {
            months.add(RouteSaveState(i, false))
        }
    }

    /**
     * Only turns months on and never clears others; numbers outside 1..12 match nothing and
     * duplicates are harmless.
     */
    fun selectMonths(selectedMonth: List<Int>) {
        // 设置选中时不调用 listener 回调
        for (i in months.indices) {
            for (j in selectedMonth) {
                if (months[i].index == j) {
                    months[i].isChanged = true
                    break
                }
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.vyg__route_save_time_item, parent, false)
        val vh = MonthViewHolder(view)
        vh.timeText = view.findViewById(R.id.tvRouteTime)
        return vh
    }

    override fun getItemCount(): Int = months.size

    override fun onBindViewHolder(holder: MonthViewHolder, i: Int) {
        // Shows the month number followed by the 月 suffix, for example 3月.
        holder.timeText?.text = "${months[i].index}月"
        holder.timeText?.isSelected = months[i].isChanged
        // The listener keeps position i from this bind; that stays correct because the list never
        // changes size or order.
        holder.timeText?.setOnClickListener {
            months[i].isChanged = !months[i].isChanged
            notifyItemChanged(i)
            // 更新全选
            var allSelected = true
            months.forEach {
                allSelected = allSelected && it.isChanged
            }
            onMouthItemChangeListener.onResult(allSelected)
        }
    }


    fun selectAll() {
        months.forEach {
            it.isChanged = true
        }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        months.forEach {
            it.isChanged = false
        }
        notifyDataSetChanged()
    }

    /**
     * Month numbers in ascending order, for example [3, 7] when March and July are on.
     */
    fun getSelectedMonths(): List<Int> = months.filter {
        it.isChanged
    }.map {
        it.index
    }


}
