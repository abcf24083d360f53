/*
 * Shows a challenge's awards section: an optional title above a horizontal list with one row per
 * award. bind passes the section from the view model to bindTitle and then to bindItems. bindItems
 * creates a new LinearLayoutManager and a new AwardsAdapter on every bind. The private adapter
 * reads the section's item list and builds one AwardViewHolder per row, filling its icon, title
 * and description.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.challenge.detail.item.holder.AwardsSectionItem
import cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel.AwardsSectionViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection
import cn.callalin.android.voyager.lib.framework.imageload.loadImage

class AwardsSectionPresenter(ui:AwardsSectionItem):BaseItemPresenter<AwardsSectionItem, AwardsSectionViewModel>(ui){

    /**
     * Calls super.bind first, then fills the title and the award list from the same awardsSection.
     */
    override fun bind(viewModel: AwardsSectionViewModel, pos: Int) {
        super.bind(viewModel, pos)

        bindTitle(viewModel.awardsSection)
        bindItems(viewModel.awardsSection.itemList)
    }

    /**
     * Shows the title row only when the section has a non-null title. A null title hides the whole
     * title layout, so no empty header takes space.
     */
    private fun bindTitle(viewModel: FeedSection){
        val title = viewModel.title
        if(title != null){
            ui.view.findViewById<LinearLayout>(R.id.sectionTitleLayout).visibility = View.VISIBLE
            ui.view.findViewById<TextView>(R.id.sectionTitleTv).text = title
        }else{
            ui.view.findViewById<LinearLayout>(R.id.sectionTitleLayout).visibility = View.GONE
        }
    }

    /**
     * An empty list hides the whole item view, title included, even when bindTitle has just shown
     * the title.
     */
    private fun bindItems(list:List<FeedSection>){

        if(CollectionUtils.isEmpty(list)){
            ui.view.visibility = View.GONE
        }else{
            ui.view.visibility = View.VISIBLE
            // Horizontal and not reversed, so awards scroll sideways in list order.
            val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            ui.view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
            ui.view.findViewById<RecyclerView>(R.id.recyclerView).adapter = AwardsAdapter(list)
        }

    }

    /**
     * Keeps the three child views found once in createHolder, so binding a recycled row needs no
     * further findViewById calls.
     */
    private class AwardViewHolder(itemView: View, val iconIv: ImageView, val contentTv: TextView, val descTv: TextView):RecyclerView.ViewHolder(itemView)

    /**
     * Row count and row contents both come from the list given at construction. A new list needs a
     * new adapter, which bindItems creates on each bind.
     */
    private inner class AwardsAdapter(private val list:List<FeedSection>):RecyclerView.Adapter<AwardViewHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AwardViewHolder {
            return createHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: AwardViewHolder, position: Int) {
            bindHolder(holder, position)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        private fun createHolder(parent: ViewGroup, viewType:Int): AwardViewHolder{
            val inflater = LayoutInflater.from(parent.context)

            // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
            val itemView = inflater.inflate(R.layout.vyg__challenge_detail_section_awards_item, parent, false)
            val iconView = itemView.findViewById<ImageView>(R.id.iconIv)
            val contentView = itemView.findViewById<TextView>(R.id.contentTv)
            val descView = itemView.findViewById<TextView>(R.id.descTv)

            return AwardViewHolder(itemView, iconView, contentView, descView)
        }

        private fun bindHolder(holder: AwardViewHolder, position: Int){

            // The position always lies in 0 until list.size, because getItemCount returns
            // list.size.
            val data = list[position]

            holder.iconIv.loadImage(data.icon, -1)
            holder.contentTv.text = data.title
            holder.descTv.text = data.description
        }
    }
}
