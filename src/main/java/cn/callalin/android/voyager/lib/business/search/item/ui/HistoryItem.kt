/*
 * Row holder for POI search history; its layout is the same one RouteHistoryItem uses, so both
 * presenters fill nameTv.
 */
package cn.callalin.android.voyager.lib.business.search.item.ui

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

/**
 * 搜索-POI历史
 */
class HistoryItem(parent: ViewGroup) : BaseViewHolder(parent) {

    override fun getLayoutId(): Int = R.layout.vyg__search_history_item
}
