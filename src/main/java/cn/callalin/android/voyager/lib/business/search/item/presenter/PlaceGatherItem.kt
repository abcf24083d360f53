/*
 * Row holder for a search result that groups several places; its only behaviour is handing the
 * place-gather layout id to BaseViewHolder.
 */
package cn.callalin.android.voyager.lib.business.search.item.presenter

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

/**
 * 搜索结果-地点集合
 */
class PlaceGatherItem(viewGroup: ViewGroup) : BaseViewHolder(viewGroup) {

    override fun getLayoutId(): Int = R.layout.vyg__search_result_place_gather
}
