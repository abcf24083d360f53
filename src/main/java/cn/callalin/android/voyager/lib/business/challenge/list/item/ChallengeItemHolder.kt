/*
 * Row view for the challenge list that inflates vyg__challenge_list_item; the list adapter creates
 * one per row.
 */
package cn.callalin.android.voyager.lib.business.challenge.list.item

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class ChallengeItemHolder(parent: ViewGroup) : BaseViewHolder(parent) {
    override fun getLayoutId(): Int = R.layout.vyg__challenge_list_item
}
