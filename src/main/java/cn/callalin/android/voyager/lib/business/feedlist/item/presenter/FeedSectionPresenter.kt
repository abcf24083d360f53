/*
 * Binds a section title and a horizontal strip of cards to a SquareListItem. bind sets the title,
 * then refreshes the existing inner adapter, or installs a horizontal layout manager and a new
 * SectionAdapter if the RecyclerView has none yet. SectionAdapter keeps no list of its own and
 * reads the presenter's model on every call, so after a rebind notifyDataSetChanged is enough to
 * redraw the new itemList. Each card loads its cover, shows or hides its title and description,
 * and opens the section's navProtocol through RouterFacade on tap.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.SquareListItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedSectionListViewModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage

class FeedSectionPresenter(view: SquareListItem) : BaseItemPresenter<SquareListItem, FeedSectionListViewModel>(view) {

    override fun bind(model: FeedSectionListViewModel, position: Int) {
        super.bind(model, position)
        if (StringUtils.isNotEmpty(model.feedItem.title)) {
            view.itemView.findViewById<TextView>(R.id.titleTv).visibility = View.VISIBLE
            // This reads the presenter's model property, not the parameter, just as the adapter
            // does.
            view.itemView.findViewById<TextView>(R.id.titleTv).text = this.model.feedItem.title
        } else {
            view.itemView.findViewById<TextView>(R.id.titleTv).visibility = View.GONE
        }
        // A non-null adapter means this RecyclerView was set up by an earlier bind. Its layout
        // manager is kept, and only the rows are redrawn.
        if (view.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter != null) {
            view.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        } else {
            // Horizontal and not reversed, so cards run left to right.
            view.itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            view.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = SectionAdapter()
        }

    }

    /**
     * This is an inner class so it can reach the presenter's context and model. Item count and
     * card contents follow whatever model is bound when each call runs.
     */
    inner class SectionAdapter : RecyclerView.Adapter<SectionViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.vyg__feed_square_list_item, parent, false)
            return SectionViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return model.itemList.size
        }

        override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
            // position stays below itemList.size because getItemCount reports that same size.
            val section = model.itemList[position]

            // The rounded shape placeholder shows while the cover loads.
            AsImage.ofBitmap(section.cover)
                    .setPlaceholder(R.drawable.vyg__shape_dee3ea_r12)
                    .into(holder.itemView.findViewById<ImageView>(R.id.coverIv))

            if (StringUtils.isNotEmpty(section.title)) {
                holder.itemView.findViewById<TextView>(R.id.itemTitleTv).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.itemTitleTv).text = section.title
            } else {
                holder.itemView.findViewById<TextView>(R.id.itemTitleTv).visibility = View.GONE
            }

            // Title and description hide independently, so a card may show either one, both or
            // neither.
            if (StringUtils.isNotEmpty(section.description)) {
                holder.itemView.findViewById<TextView>(R.id.itemDescTv).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.itemDescTv).text = section.description
            } else {
                holder.itemView.findViewById<TextView>(R.id.itemDescTv).visibility = View.GONE
            }

            // 点击事件
            holder.itemView.setOnClickListener {
                // The lambda captures this section, so rebinding a holder replaces the target with
                // the current one.
                RouterFacade.openUrl(section.navProtocol)
            }
        }

    }

    /**
     * This is a plain holder. Views are looked up by id on every bind rather than cached here.
     */
    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
