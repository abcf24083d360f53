/*
 * View holder for a place-list row whose item view comes from the vyg__place_list_item layout
 * returned by getLayoutId.
 */
package cn.callalin.android.voyager.lib.business.place.list.item

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class PlaceListItemView(parent: ViewGroup): BaseViewHolder(parent) {

    override fun getLayoutId(): Int {
        return R.layout.vyg__place_list_item
    }

}
