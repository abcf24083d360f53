/*
 * Shows a catalog of SubList entries in a RecyclerView, using a numbered title row for entries
 * whose number is above zero and a subtitle row for the rest. One entry at a time is selected.
 * Both a row click and selectByLink clear the old entry's selected flag, set the new one, store it
 * in selectedItem and redraw every row. Binding copies each entry's flag onto its row view.
 */
package cn.callalin.android.voyager.lib.business.article

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.article.model.SubList
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView

internal class ArticleCatalogAdapter(
    data: List<SubList>,
    val catalogSelect: (SubList) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val titleViewType = 0
    private val subtitleViewType = 1
    private var selectedItem: SubList? = null

    /**
     * The list is copied, so later changes to the caller's list don't add or remove rows. The
     * SubList objects are shared, so the caller also sees the selected flags change.
     */
    private val items: MutableList<SubList> = data.toMutableList()

    fun selectByLink(link: String?) {
        if (!StringUtils.isEmpty(link)) {
            selectedItem?.selected = false
            // The first entry whose link matches wins. An empty link leaves everything unchanged.
            items.forEach { item ->
                if (item.link == link) {
                    item.selected = true
                    selectedItem = item
                    notifyDataSetChanged()
                    return
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position].number > 0) {
            titleViewType
        } else {
            subtitleViewType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == titleViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.vyg__article_catalog_title, parent, false)
            CatalogTitleViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.vyg__article_catalog_subtitle, parent, false)
            CatalogSubtitleViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is CatalogTitleViewHolder) {
            val numberTv = holder.itemView.findViewById<DigitFontTextView>(R.id.numberTv)
            // The number is padded to two digits, so 3 shows as 03 and 12 stays 12.
            numberTv.text = String.format("%02d", item.number)
            val titleTv = holder.itemView.findViewById<TextView>(R.id.titleTv)
            titleTv.text = item.title
        } else if (holder is CatalogSubtitleViewHolder) {
            val subTitleTv = holder.itemView.findViewById<TextView>(R.id.subTitleTv)
            subTitleTv.text = item.title
        }

        holder.itemView.isSelected = item.selected
        holder.itemView.setOnClickListener {
            selectedItem?.selected = false
            item.selected = true
            selectedItem = item
            notifyDataSetChanged()

            // The callback runs after the selection and redraw, so it sees the new selected state.
            catalogSelect(item)
        }
    }
}
