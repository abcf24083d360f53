/*
 * Row holder for a single place search result; it reuses the same child layout that grouped-place
 * rows inflate for each of their entries.
 */
package cn.callalin.android.voyager.lib.business.search.item.presenter

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

/**
 * 搜索结果-地点
 */
class PlaceItem(viewGroup: ViewGroup) : BaseViewHolder(viewGroup) {

    override fun getLayoutId(): Int = R.layout.vyg__search_result_place_gather_item
}
