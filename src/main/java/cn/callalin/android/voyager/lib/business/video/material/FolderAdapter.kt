/*
 * Lists media folders, each with a rounded cover thumbnail and a "name (count)" label, and keeps
 * at most one folder marked as selected. setFolders replaces the whole list. A click moves the
 * selected flag on the shared FolderItem objects and then hands the clicked folder to
 * onFolderClick. The selection is drawn from each item's selected flag when its row is bound.
 */
package cn.callalin.android.voyager.lib.business.video.material

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.util.DisplayUtils

class FolderAdapter(val onFolderClick: (FolderItem) -> Unit) : RecyclerView.Adapter<FolderViewHolder>() {

    private val folders = mutableListOf<FolderItem>()

    /**
     * A null argument leaves the current list untouched, while an empty list clears it.
     */
    fun setFolders(folders: List<FolderItem>?) {
        if (folders != null) {
            this.folders.clear()
            this.folders.addAll(folders)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): FolderViewHolder {
        return FolderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vyg__folder_item, parent, false))
    }

    override fun getItemCount(): Int {
        return folders.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: FolderViewHolder, i: Int) {
        val item = folders[i]
        AsImage.ofBitmap(item.path).setRadius(DisplayUtils.dpToPx(6f)).into(holder.itemView.findViewById<ImageView>(R.id.folderCoverIv))
        holder.itemView.findViewById<TextView>(R.id.folderNameTv).isSelected = item.selected
        holder.itemView.findViewById<TextView>(R.id.folderNameTv).text = item.name + " (" + item.count + ")"
        holder.itemView.setOnClickListener {
            // Only the first selected item is cleared, so keeping a single selection relies on no
            // more than one item being selected already.
            folders.find { it.selected }?.selected = false
            item.selected = true
            onFolderClick.invoke(item)
        }
    }
}
