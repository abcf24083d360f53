/*
 * Binds one user-rank section item by showing or hiding its title, its "more" link and its rank
 * area. The rank list's size decides which of two regions is shown. The head region takes the
 * first three ranks through the holder's bind methods. The list region is rebuilt with one
 * inflated row per remaining rank. Each helper looks its views up by id on every call, so the
 * holder's layout must contain all of these ids.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.challenge.detail.item.holder.UserRankItem
import cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel.UserRankSectionViewModel
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection

class UserRankSectionPresenter constructor(ui: UserRankItem): BaseItemPresenter<UserRankItem, UserRankSectionViewModel>(ui) {

    override fun bind(data: UserRankSectionViewModel, position: Int) {
        super.bind(data, position)
        bindSectionTitle(data.userRank)
        bindNavMore(data.userRank)
        // A null rank list falls through to the run block below and hides both regions, the same
        // result as an empty list.
        data.userRank.itemList?.apply {
            fun setRankVisibility(headVis: Boolean, listVis: Boolean) {
                view.itemView.findViewById<View>(R.id.rankHeadLayout).visibility = if (headVis) View.VISIBLE else View.GONE
                view.itemView.findViewById<LinearLayout>(R.id.rankListLayout).visibility = if (listVis) View.VISIBLE else View.GONE
            }

            // Example: 0 items hides both regions, exactly 3 fill only the head, and 1 or 2 go
            // only to the list because the head needs three. With 5 items, items 0 to 2 fill the
            // head and subList(3, 5), which is items 3 and 4, fills the list.
            when(size) {
                0 -> setRankVisibility(false, false)
                3 -> {
                    setRankVisibility(true, false)
                    bindTopThree(this)
                }
                in 1..2 -> {
                    setRankVisibility(false, true)
                    bindRemainingRanks(this)
                }
                else -> {
                    setRankVisibility(true, true)
                    bindTopThree(this)
                    bindRemainingRanks(this.subList(3, this.size))
                }
            }
        } ?: kotlin.run {
            view.itemView.findViewById<View>(R.id.rankHeadLayout).visibility = View.GONE
            view.itemView.findViewById<LinearLayout>(R.id.rankListLayout).visibility = View.GONE
        }
    }

    private fun bindSectionTitle(sectionData: FeedSection) {
        // A null title hides the whole title layout instead of showing blank text.
        sectionData.title?.apply {
            view.view.findViewById<LinearLayout>(R.id.sectionTitleLayout).visibility = View.VISIBLE
            view.view.findViewById<TextView>(R.id.sectionTitleTv).setText(this)
        } ?: kotlin.run {
            view.view.findViewById<LinearLayout>(R.id.sectionTitleLayout).visibility = View.GONE
        }
    }

    private fun bindNavMore(sectionData: FeedSection) {
        if (StringUtils.isNotEmpty(sectionData.navTitle)) {
            view.itemView.findViewById<LinearLayout>(R.id.navMoreLayout).visibility = View.VISIBLE
            view.itemView.findViewById<TextView>(R.id.navMoreTv).setText(sectionData.navTitle)
            // The listener is set only on this visible path and reads navProtocol from the bound
            // section when clicked.
            view.itemView.findViewById<LinearLayout>(R.id.navMoreLayout).setOnClickListener(SectionNavClickListener(sectionData))
        } else {
            view.itemView.findViewById<LinearLayout>(R.id.navMoreLayout).visibility = View.GONE
        }
    }

    /**
     * Indexes 0 to 2 directly, so callers pass it only lists with at least three items.
     */
    private fun bindTopThree(itemList: List<UserRank>) {
        view.bindFirstRank(itemList[0])
        view.bindSecondRank(itemList[1])
        view.bindThirdRank(itemList[2])
    }

    private fun bindRemainingRanks(itemList: List<UserRank>) {
        // Clears old rows first so a re-bound holder does not keep rows from its previous data.
        view.view.findViewById<LinearLayout>(R.id.rankListLayout).removeAllViews()
        for (rank in itemList) {
            val layout = view.inflateRankView(rank, view.view.findViewById<LinearLayout>(R.id.rankListLayout))
            view.view.findViewById<LinearLayout>(R.id.rankListLayout).addView(layout)
        }
    }

    private class SectionNavClickListener(val sectionData: FeedSection): View.OnClickListener {
        override fun onClick(clickView: View?) {
            RouterFacade.openUrl(sectionData.navProtocol)
        }
    }
}
