/*
 * Supplies the row layout for each distance-rank list entry to the BaseViewHolder machinery.
 */
package cn.callalin.android.voyager.lib.business.ucenter.rank.distance.view

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class DistanceRankItemHolder(viewGroup: ViewGroup) : BaseViewHolder(viewGroup) {
    override fun getLayoutId(): Int {
        return R.layout.vyg__ucenter_rank_distance_item
    }
}
