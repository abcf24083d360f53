/*
 * RecyclerView adapter that lists areas by name and reports the tapped row's name, code and
 * municipality flag through onAreaChosen. Rows whose code equals selectedCode get their name view
 * marked selected. setSelectedCode changes that mark later and rebinds every row.
 */
package cn.callalin.android.voyager.lib.framework.popup.selectarea

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.selectcity.Area
import cn.callalin.android.voyager.lib.R

/**
 * Arrow icons are shown on every row or on none, depending on showArrow.
 */
internal class AreaListAdapter(private val context: Activity,
                               private val showArrow: Boolean,
                               areas: List<Area>?,
                               private var selectedCode: String?,
                               private val onAreaChosen: (name: String, code: String, isMunicipality: Boolean) -> Unit) : RecyclerView.Adapter<AreaViewHolder>() {

    /**
     * The adapter works on its own copy, so later changes to the caller's list do not show up; a
     * null list gives an empty adapter.
     */
    private val areas: MutableList<Area> = ArrayList()

    init {
        if (areas != null) {
            this.areas.addAll(areas)
        }
    }

    /**
     * Uses notifyDataSetChanged because both the old and the new selected row need rebinding;
     * passing null leaves no row selected.
     */
    fun setSelectedCode(code: String?) {
        selectedCode = code
        notifyDataSetChanged()
    }

    /**
     * Inflates with attachToRoot false, since RecyclerView attaches the row itself.
     */
    fun createItemHolder(parent: ViewGroup, viewType: Int): AreaViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.vyg__list_area_item, parent, false)
        return AreaViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return areas.size
    }

    /**
     * Recycled rows are reset here, with a fresh click listener and arrow visibility, so no state
     * from an earlier area remains.
     */
    fun bindItem(holder: AreaViewHolder, position: Int) {
        val data = areas[position]
        holder.itemView.findViewById<TextView>(R.id.areaName).text = data.areaName
        // Comparison uses Kotlin ==, so a null selectedCode matches only an area whose code is
        // null.
        holder.itemView.findViewById<TextView>(R.id.areaName).isSelected = data.areaCode == selectedCode
        holder.itemView.setOnClickListener { onAreaChosen(data.areaName, data.areaCode, data.isMunicipality) }
        val arrowIv = holder.itemView.findViewById<ImageView>(R.id.arrowIv)
        if (showArrow) {
            arrowIv.visibility = View.VISIBLE
        } else {
            arrowIv.visibility = View.GONE
        }
    }

    /**
     * Creation and binding go through createItemHolder and bindItem, which can also be called
     * directly.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaViewHolder {
        return createItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: AreaViewHolder, position: Int) {
        bindItem(holder, position)
    }
}
