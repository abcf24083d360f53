/*
 * Shows a horizontal row of letter tabs, one per coordinate. The tab at selectedIndex is
 * highlighted, and every tab except the first has a gap image before it. Tapping a tab reports its
 * position through listener. Callers change the selection by setting selectedIndex and refreshing
 * the adapter.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.challenge.ReferCoordinate

class LetterIndexAdapter(var listener: ((Int) -> Unit)?) : RecyclerView.Adapter<LetterIndexViewHolder>() {

    var coordinates: List<ReferCoordinate>? = null
    /**
     * Each position is compared with this value during binding; nothing here limits it to the
     * coordinate count.
     */
    var selectedIndex: Int = 0

    override fun getItemCount(): Int {
        return coordinates?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LetterIndexViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: LetterIndexViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): LetterIndexViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.vyg__coor_header_indicator, parent, false)
        return LetterIndexViewHolder(view)
    }

    fun bindHolder(holder: LetterIndexViewHolder, position: Int) {
        // The gap image separates neighbouring tabs, so the first tab hides it.
        if (position == 0) {
            holder.itemView.findViewById<ImageView>(R.id.imgGap).visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.imgGap).visibility = View.VISIBLE
        }
        holder.itemView.findViewById<TextView>(R.id.tvWord).isSelected = position == selectedIndex
        // Letters A, B, C ... label the coordinate points
        holder.itemView.findViewById<TextView>(R.id.tvWord).text = (65 + position).toChar().toString()
        // A fresh listener is attached on every bind and captures this position, so a reused
        // holder reports its current position.
        holder.itemView.findViewById<TextView>(R.id.tvWord).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.invoke(position)
            }
        })
    }
}
