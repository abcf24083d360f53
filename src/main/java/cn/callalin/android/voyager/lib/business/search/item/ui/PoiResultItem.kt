/*
 * Row holder for POI and city suggestions; PoiResultPresenter expects nameTv and detailTv in the
 * layout it supplies.
 */
package cn.callalin.android.voyager.lib.business.search.item.ui

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

/**
 * 搜索-POI结果
 */
class PoiResultItem(parent: ViewGroup) : BaseViewHolder(parent) {

    override fun getLayoutId(): Int = R.layout.vyg__search_poi_result_item
}
