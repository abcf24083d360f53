/*
 * Reuses the feed moment cell with its own layout, whose views the video presenter reaches through
 * synthetic accessors.
 */
package cn.callalin.android.voyager.lib.business.ucenter.momentitem

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.MomentItem

/**
 * desc:我的动态ViewHolder
 */
class MomentItemViewHolder(parent: ViewGroup, type: Int) : MomentItem(parent, type) {

    override fun getLayoutId(): Int = R.layout.vyg__user_my_momment_item
}
