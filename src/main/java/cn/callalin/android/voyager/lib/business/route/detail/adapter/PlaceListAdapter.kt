/*
 * Shows a horizontal list that mixes date header rows with place rows, numbers the places in order
 * across all dates, and shows the straight-line distance from each place to the next. The
 * constructor flattens the input into two lists. rows drives positions and view types. places
 * holds only the place models and drives numbering and next-place lookups. Selection is kept both
 * in each model's selected flag and in selectedIndex, a row position, and selectPlace keeps the
 * two in step while refreshing only the rows that changed. Tapping a cover and calling
 * findAndSelect both go through selectPlace, but only a tap reports the place through
 * onPlaceClick.
 */
package cn.callalin.android.voyager.lib.business.route.detail.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.SiteItem
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView
import cn.callalin.android.voyager.lib.util.DisplayUtils
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng

/**
 * 横向地点列表，按日期分组展示地点及相邻地点间的距离
 */
class PlaceListAdapter(
    context: Context,
    data: List<SiteItem>,
    private val onPlaceClick: (PlaceModel) -> Unit

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type for date rows; a row is a date row exactly when its entry in rows is a String.
     */
    private var dateViewType = 0
    private val placeViewType = 1

    /**
     * Holds String dates and PlaceModel items in display order; adapter positions index directly
     * into this list.
     */
    private val rows = mutableListOf<Any>()

    /**
     * 点位集合
     */
    private val places: MutableList<PlaceModel> = mutableListOf<PlaceModel>()
    private val inflater = LayoutInflater.from(context)
    /**
     * Row position of the currently selected place, or -1 while nothing has been selected.
     */
    private var selectedIndex = -1

    init {
        rows.clear()
        places.clear()
        // Each day's date header comes first, and only if it is non-empty, followed by its sites.
        // Sites go into both lists, so numbering in places runs on across days: two days with 3
        // and 2 sites show 01 to 05.
        data.forEach { item ->
            if (StringUtils.isNotEmpty(item.date)) {
                rows.add(item.date!!)
            }
            if (CollectionUtils.isNotEmpty(item.sites)) {
                rows.addAll(item.sites!!)
                places.addAll(item.sites!!)
            }
        }
    }

    /**
     * 查找并选中地点项，未找到返回 -1
     */
    fun findAndSelect(placeModel: PlaceModel): Int {
        // Compares by siteId and stops at the first match. The returned value is the row position
        // with headers counted, so a caller can scroll to it directly. No onPlaceClick callback
        // fires here.
        rows.withIndex().forEach { (index, any) ->
            if (any is PlaceModel && any.siteId == placeModel.siteId) {
                any.selected = true
                selectPlace(any, index, false)
                return index
            }
        }
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (type == dateViewType) {
            holder =
                DateViewHolder(
                    inflater.inflate(
                        R.layout.vyg__route_horizontal_place_date,
                        parent,
                        false
                    )
                )
        } else {
            holder =
                PlaceViewHolder(
                    inflater.inflate(
                        R.layout.vyg__route_horizontal_place_item,
                        parent,
                        false
                    )
                )
        }
        return holder
    }

    override fun getItemCount(): Int {
        return rows.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Uses the holder's current adapter position rather than the position argument, both to
        // fetch the row and as the position the cover click later selects.
        val adapterPosition = holder.adapterPosition
        if (holder is DateViewHolder) {
            val dateTV = holder.itemView.findViewById<TextView>(R.id.dateTv)
            val date = rows[adapterPosition] as String
            dateTV.text = date
        } else {
            val placeHolder = rows[adapterPosition]
            if (placeHolder is PlaceModel) {
                // The position within places, found by indexOf (first equal entry), gives both the
                // display number and the next place for the distance. A model not found there is
                // left unbound.
                val index = places.indexOf(placeHolder)
                if (index >= 0) {
                    // Both branches are needed because holders are recycled and may still show a
                    // previous row's marker.
                    if (placeHolder.selected) {
                        holder.itemView.findViewById<View>(R.id.selectedView).visibility =
                            View.VISIBLE
                    } else {
                        holder.itemView.findViewById<View>(R.id.selectedView).visibility =
                            View.GONE
                    }

                    val asImage =
                        AsImage.ofBitmap(placeHolder.cover).setRadius(DisplayUtils.dpToPx(6f))
                            .setPlaceholder(R.drawable.vyg__shape_dee3ea_r6)
                            .setError(R.drawable.vyg__shape_dee3ea_r6)
                    asImage.into(holder.itemView.findViewById<ImageView>(R.id.placeCoverIv))
                    // 地点名称
                    val titleTv = holder.itemView.findViewById<TextView>(R.id.nameTv)
                    titleTv.text = placeHolder.title
                    // 索引值
                    val indexNumberTv =
                        holder.itemView.findViewById<DigitFontTextView>(R.id.indexNumberTv)
                    // One-based and zero-padded to two digits, so the fifth place shows "05"; from
                    // the hundredth place on it shows three digits.
                    indexNumberTv.text =
                        "%02d".format(places.indexOf(placeHolder) + 1)

                    // 计算当前点和下一个点的距离，没有数据不展示
                    when (index < places.lastIndex && placeHolder.geoPoint != null && places[index + 1].geoPoint != null) {
                        true -> {
                            val start = LatLng(placeHolder.geoPoint!!.lat, placeHolder.geoPoint!!.lng)
                            var distance = AMapUtils.calculateLineDistance(
                                start,
                                LatLng(places[index + 1].geoPoint!!.lat, places[index + 1].geoPoint!!.lng))
                            // The line distance is in metres, so 2345 m becomes 2.345 and is shown
                            // as "2.3km".
                            distance /= 1000
                            val distanceLl =
                                holder.itemView.findViewById<LinearLayout>(R.id.distanceLl)
                            distanceLl.visibility = View.VISIBLE
                            //保留一位小数
                            val distanceTv =
                                holder.itemView.findViewById<DigitFontTextView>(R.id.distanceTv)
                            distanceTv.text = "%.1fkm".format(distance)
                        }
                        else -> {
                            val distanceLl =
                                holder.itemView.findViewById<LinearLayout>(R.id.distanceLl)
                            // Hidden explicitly so that a recycled view does not keep a previous
                            // row's distance.
                            distanceLl.visibility = View.GONE
                        }
                    }


                    holder.itemView.findViewById<ImageView>(R.id.placeCoverIv)
                        .setOnClickListener {
                            // The flag is set before selectPlace so the refreshed row draws its
                            // marker; the callback then reports the tapped place.
                            placeHolder.selected = true
                            selectPlace(placeHolder, adapterPosition, true)
                        }
                }
            }
        }
    }

    /**
     * 只局部刷新
     *
     * @param updateAll 是否调用 onPlaceClick 回调
     */
    private fun selectPlace(
        placeHolder: PlaceModel,
        adapterPosition: Int,
        updateAll: Boolean
    ) {
        // Only a change of row triggers refreshes: the new row first, then the old row after its
        // flag is cleared. Tapping the already selected row skips all refreshes but still runs the
        // callback when updateAll is true.
        if (adapterPosition != selectedIndex) {
            notifyItemChanged(adapterPosition)
            (rows.getOrNull(selectedIndex) as? PlaceModel)?.let {
                it.selected = false
                notifyItemChanged(selectedIndex)
            }
            selectedIndex = adapterPosition
        }
        if (updateAll) {
            onPlaceClick(placeHolder)
        }
    }

    /**
     * Strings become date rows; every other entry is shown as a place row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (rows[position] is String) {
            dateViewType
        } else {
            placeViewType
        }
    }

    class DateViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    class PlaceViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
