/*
 * Holder for one rank row; it only supplies the row layout id and binds no data itself.
 */
package cn.callalin.android.voyager.lib.business.challenge.rank.item.holder

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class UserRankItemHolder(viewGroup: ViewGroup) : BaseViewHolder(viewGroup) {
    override fun getLayoutId(): Int = R.layout.vyg__challenge_detail_user_rank_item
}
