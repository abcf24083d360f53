/*
 * Binds SelectablePlace rows to the link-place item layout and keeps at most one row selected.
 * Tapping a row flips its flag, and if that selects it, every other row is cleared; the whole list
 * is then refreshed. Tapping the selected row deselects it, which leaves none selected.
 */
package cn.callalin.android.voyager.lib.business.place

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.BaseListAdapter

class PlaceListAdapter : BaseListAdapter<PlaceViewHolder, SelectablePlace> {

    constructor(dataList: List<SelectablePlace>) : super(dataList) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.vyg__choose_poi_link_place_item, parent, false)
        return PlaceViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(viewHolder: PlaceViewHolder, position: Int) {
        // Row views are looked up by id on each bind because PlaceViewHolder keeps no references
        // to them.
        viewHolder.itemView.findViewById<ImageView>(R.id.imgCheck).isSelected = dataList[position].selected
        viewHolder.itemView.findViewById<TextView>(R.id.tvPlaceName).text = dataList[position].place.title
        // When geoPoint is null, the address text is set to null, which TextView shows as empty.
        viewHolder.itemView.findViewById<TextView>(R.id.tvPlaceAddress).text = dataList[position].place.geoPoint?.address
        viewHolder.itemView.setOnClickListener {
            //重置当前点击
            dataList[position].selected = !dataList[position].selected
            //去除其他被选中
            if (dataList[position].selected) {
                dataList.forEachIndexed { index, routePlace ->
                    if (position != index) {
                        routePlace.selected = false
                    }
                }
            }
            notifyDataChanged()
        }
    }
}
