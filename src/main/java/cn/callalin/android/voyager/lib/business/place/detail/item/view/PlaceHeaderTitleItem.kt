/*
 * List row holder for a place detail header title; its only behavior is returning its layout
 * resource id to BaseViewHolder.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.view

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class PlaceHeaderTitleItem(viewGroup: ViewGroup) : BaseViewHolder(viewGroup) {
    override fun getLayoutId(): Int {
        return R.layout.vyg__place_detail_header_title
    }
}
