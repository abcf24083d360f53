/*
 * Row holder that inflates vyg__loc_item_ui for a collected location, whose views LocItemBinder
 * then fills.
 */
package cn.callalin.android.voyager.lib.business.ucenter.collection.loc

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

internal class LocItemUi(parent: ViewGroup) : BaseViewHolder(parent) {

    override fun getLayoutId() = R.layout.vyg__loc_item_ui
}
