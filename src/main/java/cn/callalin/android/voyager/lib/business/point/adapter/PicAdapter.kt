/*
 * Backs a picture grid whose list holds image paths plus a sentinel string that renders as an
 * "add" tile at the end whenever there are fewer than nine entries. setPics replaces the paths and
 * addPics appends to them, and both put the tile back at the end. getPics returns the paths
 * without the sentinel. A bound picture removes itself from the list when its delete icon is
 * tapped, and the add tile asks the listener to pick up to nine images.
 */
package cn.callalin.android.voyager.lib.business.point.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.util.DisplayUtils

class PicAdapter(private val listener: OnPicActionListener?): RecyclerView.Adapter<PicAdapter.PicViewHolder>() {
    /**
     * Sentinel kept inside picList; a real path equal to this string would be drawn as the add
     * tile and dropped by getPics.
     */
    private val addPicTag = "defaultAddPic"
    private val picList = mutableListOf<String>().apply { add(addPicTag) }

    /**
     * A null argument leaves the list unchanged; for example, 3 paths give 4 items and 9 paths
     * give 9 items with no tile.
     */
    fun setPics(pics: List<String>?) {
        pics?.let {
            picList.clear()
            picList.addAll(it)
            if (picList.size < 9) {
                picList.add(addPicTag)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * The tile is taken off first so new paths land before it; the count is not capped, so 8
     * existing paths plus 5 new ones give 13 entries and no tile.
     */
    fun addPics(pics: List<String>?) {
        pics?.let {
            // last() needs a non-empty list, and it holds because setPics, addPics and deletion
            // each put the tile back whenever the list drops below nine.
            if (picList.last() == addPicTag) {
                picList.remove(addPicTag)
            }
            picList.addAll(it)
            if (picList.size < 9) {
                picList.add(addPicTag)
            }
            notifyDataSetChanged()
        }
    }

    fun getPics(): List<String> {
        // A copy is returned so callers cannot change picList; remove drops the sentinel.
        val pics = mutableListOf<String>().apply { addAll(picList) }
        pics.remove(addPicTag)

        return pics
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicViewHolder {
        return PicViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.vyg__make_point_picture_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return picList.size
    }

    override fun onBindViewHolder(holder: PicViewHolder, position: Int) {
        val pic = picList[position]
        // The constant 9 is passed however many pictures are already chosen.
        if (pic == addPicTag) {
            AsImage.ofBitmap(R.drawable.vyg__publish_img_add)
                    .setRadius(DisplayUtils.dpToPx(6f))
                    .setPlaceholder(R.color.vyg__image_default)
                    .into(holder.itemView.findViewById(R.id.picIv))

            holder.itemView.findViewById<ImageView>(R.id.deletePicIv).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.picIv).setOnClickListener {
                listener?.onAddClick(9)
            }
        } else {
            // The image click listener is cleared because a reused holder may still carry the add
            // tile's listener.
            RouteMediaHelper.loadImage(holder.itemView.findViewById(R.id.picIv), R.color.vyg__image_default, pic, 6)
            holder.itemView.findViewById<ImageView>(R.id.deletePicIv).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.deletePicIv).setOnClickListener {
                // The position captured at bind time is used here; the range change below rebinds
                // the later items so their captured positions follow the shifted indexes.
                picList.removeAt(position)
                notifyItemRemoved(position)
                // Deleting from a full list of nine brings the add tile back at the end.
                if (!picList.contains(addPicTag)) {
                    picList.add(addPicTag)
                    notifyItemInserted(picList.size - 1)
                }
                notifyItemRangeChanged(position, picList.size - position) // position 之后元素更新位置
            }
            holder.itemView.findViewById<ImageView>(R.id.picIv).setOnClickListener(null)
        }
    }

    interface OnPicActionListener {
        fun onAddClick(max: Int)
    }

    class PicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
