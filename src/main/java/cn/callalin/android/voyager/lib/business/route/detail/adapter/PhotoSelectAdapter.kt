/*
 * Backs a RecyclerView that shows photos grouped under location headers and lets the user pick at
 * most nine per group. The constructor flattens the insertion-ordered groupMap into dataList as a
 * header followed by its photos, and that flat list drives item types, binding and positions.
 * groupMap and dataList hold the same model objects, so a selection flag set through either is
 * seen by both. Header and photo clicks change the selected and selectAll flags and notify the
 * listener, and buildPoints turns the selections into one VygPoint per group. The adapter
 * registers on the default EventBus when it is built, so unregister must be called once it is no
 * longer used.
 */
package cn.callalin.android.voyager.lib.business.route.detail.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.message.view.RoundedImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.route.detail.BigImageActivity
import cn.callalin.android.voyager.lib.business.route.detail.HeaderKey
import cn.callalin.android.voyager.lib.framework.event.GpsListEvent
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygGpsModel
import cn.callalin.android.voyager.lib.framework.model.VygImage
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus

class PhotoSelectAdapter(val groupMap: LinkedHashMap<HeaderKey, ArrayList<VygGpsModel>>, val listener: SelectionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Flat rows: each HeaderKey directly followed by its group's VygGpsModel items; view types and
     * position lookups all index into this list.
     */
    @JvmField
    val dataList = ArrayList<Any>()
    /**
     * Group whose photos were last opened in BigImageActivity; onEventMainThread writes the
     * event's list into this group and does nothing while it is null.
     */
    private var currentHeader: HeaderKey? = null

    init {
        // Registration lets onEventMainThread receive GpsListEvent, and it lasts until unregister
        // is called.
        EventBus.getDefault().register(this)
        for ((header, childList) in groupMap) {
            dataList.add(header)
            dataList.addAll(childList)
        }

    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns the same list as dataList, typed as a read-only List.
     */
    fun getDataList(): List<Any> {
        return dataList
    }

    /**
     * 获取该位置图片所在分组 childList 的 size
     */
    fun getGroupSize(position: Int): Int {
        val item = dataList.get(position)
        if (item is VygGpsModel) {
            // Header rows, models without a key and keys missing from groupMap all report 0.
            val header = item.key ?: return 0
            val itemList = groupMap.get(header) ?: return 0
            return itemList.size
        }
        return 0
    }

    /**
     * 获取该位置图片在所在分组 childList 中的 index
     */
    fun getIndexInGroup(position: Int): Int {
        val item = dataList.get(position)
        if (item is VygGpsModel) {
            val header = item.key ?: return 0
            val itemList = groupMap.get(header) ?: return 0
            // indexOf matches by equals; for example, the third photo of its group gives 2.
            return itemList.indexOf(item)
        }
        return 0
    }

    /**
     * Applies the header's pending action to its whole group: selectAll true selects every photo,
     * false clears them, and the flag is flipped afterwards. Groups with more than nine photos are
     * refused with a toast, and the flag is left unchanged. position is the header row captured at
     * bind time, so the refresh covers the header plus childList.size photo rows.
     */
    fun toggleGroup(data: HeaderKey, position: Int) {
        val childList = groupMap[data]
        if (childList != null) {
            if (childList.size > 9) {
                ToastUtils.showToast("最多只能选择9张图片")
                return
            }
            childList.forEach { child ->
                child.selected = data.selectAll
            }
            notifyItemRangeChanged(position, childList.size + 1)
        }
        // This line is also reached when the header has no group in groupMap, so in that case only
        // the flag changes.
        data.selectAll = !data.selectAll
        listener?.onSelectionChanged()
    }

    fun buildPoints(): ArrayList<VygPoint> {
        val result = ArrayList<VygPoint>()
        for ((headerKey, gpsList) in groupMap) {
            var images = ""
            var mediaCover = ""
            val vygPoint = VygPoint()
            vygPoint.imageList = ArrayList()



            // Only selected photos with a non-empty path count, and the first of them becomes the
            // cover.
            gpsList.filter { gps -> gps.selected && !TextUtils.isEmpty(gps.path) }
                    .forEach { gps ->
                        images += gps.path + ","
                        if (TextUtils.isEmpty(mediaCover)) {
                            mediaCover = gps.path!!
                        }

                        val image = VygImage()
                        image.detail = gps.path
                        image.list = gps.path
                        image.src = gps.path
                        vygPoint.imageList.add(image)
                    }
            // Groups with nothing selected produce no point. For paths a and b, images is built as
            // "a,b," and the trailing comma is cut to give "a,b", with a as the cover.
            if (!TextUtils.isEmpty(images)) {
                vygPoint.mediaCover = mediaCover
                vygPoint.images = images.substring(0, images.length - 1)
                vygPoint.localImages = vygPoint.images
                vygPoint.style = VygPoint.TYPE_PIC
                vygPoint.lat = headerKey.point.lat
                vygPoint.lng = headerKey.point.lng
                vygPoint.alt = headerKey.point.alt
                vygPoint.cityName = headerKey.cityName
                // The header's time is multiplied by 1000 before it is stored.
                vygPoint.saveTime = headerKey.point.time * 1000L

                result.add(vygPoint)
            }

        }

        return result
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == 0) {
            // Inflating without a parent means the layout_* attributes on the XML root are not
            // applied.
            val header = View.inflate(parent.context, R.layout.vyg__auto_match_geohash_item, null)
            viewHolder = HeaderHolder(header)
        } else {
            val item = View.inflate(parent.context, R.layout.vyg__auto_match_image_item, null)
            viewHolder = ImageHolder(item)
        }

        return viewHolder
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // 0 marks a header row and 1 a photo row, matching the branches in onCreateViewHolder.
        return if (dataList[position] is HeaderKey) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PhotoSelectAdapter.HeaderHolder) {
            val data = dataList[position] as HeaderKey

            val latStr: String
            // Coordinates are shown with six decimals and a hemisphere letter; for example, a
            // latitude of -31.5 becomes 31.500000°S.
            if (data.point.lat >= 0) {
                latStr = String.format("%.6f°N", data.point.lat)
            } else {
                latStr = String.format("%.6f°S", Math.abs(data.point.lat))
            }
            val lngStr: String
            if (data.point.lng >= 0) {
                lngStr = String.format("%.6f°E", data.point.lng)
            } else {
                lngStr = String.format("%.6f°W", Math.abs(data.point.lng))
            }

            // With a usable address, the address is the title and the coordinates go on the second
            // line. When the address is empty or the unknown-location text, the coordinates become
            // the title and the second line is hidden.
            if (StringUtils.isNotEmpty(data.address) && data.address != "未知位置") {
                holder.itemView.findViewById<TextView>(R.id.geoHashTv).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.addressTv).text = data.address
                holder.itemView.findViewById<TextView>(R.id.geoHashTv).text = String.format("%s  %s", latStr, lngStr)
            } else {
                holder.itemView.findViewById<TextView>(R.id.geoHashTv).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.addressTv).text = String.format("%s  %s", latStr, lngStr)
            }
            // The label names the action the next click performs: selectAll true shows select, and
            // false shows cancel selection.
            if (data.selectAll) {
                holder.itemView.findViewById<TextView>(R.id.selectAllTv).text = "选择"
            } else {
                holder.itemView.findViewById<TextView>(R.id.selectAllTv).text = "取消选择"
            }
            holder.itemView.findViewById<TextView>(R.id.selectAllTv).setOnClickListener {
                toggleGroup(data, position)
            }

        } else {
            val data = dataList[position] as VygGpsModel
            AsImage.ofBitmap(data.path).into(holder.itemView.findViewById<RoundedImageView>(R.id.matchImageIv))
            holder.itemView.findViewById<ImageView>(R.id.imageSelectIv).isSelected = data.selected
            holder.itemView.findViewById<ImageView>(R.id.imageSelectIv).setOnClickListener {
                val header = data.key
                // Selecting is refused once nine photos in the group are selected, but deselecting
                // is always allowed. The icon's current state decides which case applies.
                if (countSelected(header) >= 9 && !holder.itemView.findViewById<ImageView>(R.id.imageSelectIv).isSelected) {
                    ToastUtils.showToast("最多只能选择9张图片")
                    return@setOnClickListener
                }
                holder.itemView.findViewById<ImageView>(R.id.imageSelectIv).isSelected = !holder.itemView.findViewById<ImageView>(R.id.imageSelectIv).isSelected
                data.selected = holder.itemView.findViewById<ImageView>(R.id.imageSelectIv).isSelected
                // Without a group key, neither the header row nor the listener is updated.
                if (header != null) {
                    val childList = groupMap.get(header)
                    if (childList != null) {
                        // The header offers select-all while any photo in the group is unselected,
                        // and its row is refreshed so the label follows.
                        header.selectAll = !childList.all { item -> item.selected }
                    }
                    notifyItemChanged(dataList.indexOf(header))
                    listener?.onSelectionChanged()
                }
            }
            holder.itemView.findViewById<RoundedImageView>(R.id.matchImageIv).setOnClickListener {
                // Remembering the group lets a later GpsListEvent be applied to this group.
                currentHeader = data.key
                BigImageActivity.launch(getIndexInGroup(position), groupMap.get(currentHeader) as ArrayList<VygGpsModel>)

            }
        }

    }


    /**
     * 统计分组中已选中的图片数，数到 9 即停止
     */
    private fun countSelected(key: HeaderKey?): Int {
        // A null key or an unknown group counts as 0; with twelve selected photos, the loop
        // returns 9.
        val idx = groupMap.get(key)
        var sub = 0

        idx?.let {
            idx.forEach { index ->
                if (index.selected) {
                    sub++
                }
                if (sub == 9) return sub
            }
            return sub
        }
        return 0
    }

    /**
     * 用事件中的列表替换 currentHeader 对应分组的数据
     */
    fun onEventMainThread(event: GpsListEvent) {
        // greenrobot EventBus calls this on the main thread for each GpsListEvent. Nothing happens
        // until a photo has been opened.
        currentHeader?.let { header ->
            groupMap.put(header, event.imageList)
            // Event items overwrite the rows right after the header one by one, so dataList and
            // groupMap both hold the new objects, and each one gets the header as its key.
            val startIndex = dataList.indexOf(header)
            for (i in 0 until event.imageList.size) {
                event.imageList[i].key = header
                dataList[i + startIndex + 1] = event.imageList[i]
            }
            val childList = groupMap.get(header)
            if (childList != null) {
                header.selectAll = !childList.all { item -> item.selected }
            }

            // The refresh covers the header row and the replaced rows.
            notifyItemRangeChanged(startIndex, event.imageList.size + 1)
            listener?.onSelectionChanged()
        }

    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    /**
     * Called after a selection change from a header click, a photo click or an event.
     */
    interface SelectionListener {
        fun onSelectionChanged()
    }
}
